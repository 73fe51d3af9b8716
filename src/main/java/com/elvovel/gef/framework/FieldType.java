/*
 * Base for schema field types that turn one schema field into editor HTML, parse submitted strings
 * into stored values, and move those values on and off entities. The constructor records whether
 * the field belongs to a SchemaAspect; if it does, the aspect name prefixes the field in every id
 * that getDataFieldId builds, and the id variants re-escape that id for jQuery, JavaScript or
 * container use. Subclasses supply renderDataFieldUI and isCollapsable and override the parse,
 * render and modifier hooks. The defaults here pass strings through, reject array input and refuse
 * modifier-type values. Autocomplete helpers emit inline jQuery UI script for single or
 * comma-separated inputs.
 */
package com.elvovel.gef.framework;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFKey;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaEntityBase;
import com.elvovel.gef.SchemaField;
import com.elvovel.gef.WebUtils;
import com.elvovel.gef.newConstruct.ConstructFieldValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldType {

    /**
     * Set once from the owning schema entity; aspectId stays null for ordinary fields, which
     * shouldConsiderTreatingLikeCurve relies on.
     */
    final boolean isAspectField;
    String aspectId = null;
    final DBSchema db;
    final SchemaField field;
    
    
    public FieldType(DBSchema schema,SchemaField field) {
        super();
        this.db = schema;
        this.field = field;
        if (field.getEntity() instanceof SchemaAspect) {
        		isAspectField = true;
        		aspectId = field.getEntity().getName();
        } else
        		isAspectField = false;
    }

    protected SchemaField getSchemaField() {
    		return field;
    }
    
    /**
     * Resolves the data entity's kind to its schema entity; a kind unknown to the schema is never
     * treated as a sub-entity.
     */
    protected boolean isFieldTreatedAsSubEntity(CachedEntity dataEntity) {
    		final String kind = dataEntity.getKind();
		final SchemaEntity sEntity = db.getSchemaEntityByName(kind);
		if (sEntity==null) return false;
		return isFieldTreatedAsSubEntity(sEntity);
	}

	protected boolean isFieldTreatedAsSubEntity(SchemaEntity owningSchemaEntity) {
		// True only when the owning entity is a definition type, this field type implements
		// SubEntityCapable, and the kind it points at is also a definition type.
		if (owningSchemaEntity.isDefinitionType() && (this instanceof SubEntityCapable)) {
			final String subEntityKind = ((SubEntityCapable)this).getSubEntityDefinitionKind();
			return db.getSchemaEntityByName(subEntityKind).isDefinitionType();
		}
		return false;
	}

	public abstract boolean isCollapsable();
    
    /**
     * Ampersand is replaced first so later entities are not escaped twice, e.g. a<b & 'c' becomes
     * a&lt;b &amp; &#39;c&#39;; null yields an empty string.
     */
    public static String textToHtml(String text) {
        if (text==null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&#34;");
    }

    /**
     * Only quote characters become HTML entities; &, < and > pass through unchanged, unlike
     * textToHtml.
     */
    public static String textToJavascript(String text) {
        if (text==null) return "";
        return text.replace("'", "&#39;").replace("\"", "&#34;");
    }
    
    public String getDataFieldId(GEFKey dataEntityKey) {
        String entityKeyString = dataEntityKey.toString();
        
        // URL-encoding turns characters such as parentheses and spaces into percent codes; UTF-8
        // is always supported, so the catch would only leave the raw key.
        try {
            entityKeyString = URLEncoder.encode(entityKeyString,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }
        
        String fullFieldName = field.getName();
        if (isAspectField) fullFieldName = aspectId+":"+field.getName();
        
        // Pipes separate prefix, key and field, e.g. key text k1 and field hp on aspect Stats give
        // f|k1|Stats:hp; the other id methods all start from this string.
        return "f|"+entityKeyString+"|"+fullFieldName;
    }
    
    public String getDataFieldId_JQuerySelectorEscaped(GEFKey dataEntityKey) {
        // Each pipe or parenthesis becomes two backslashes plus the character, which a JavaScript
        // string literal reduces to the single backslash jQuery selectors need.
        return getDataFieldId(dataEntityKey).replaceAll("[|]","\\\\\\\\|").replaceAll("\\(", "\\\\\\\\(").replaceAll("\\)", "\\\\\\\\)");
    }
    
    public String getDataFieldId_NoQuotes(GEFKey dataEntityKey) {
        // Percent signs from the URL encoding become underscores, so an encoded %28 reads _28, and
        // double quotes get a backslash.
        return getDataFieldId(dataEntityKey).replace("\"", "\\\"").replace("%", "_");
    }
    
    public String getDataFieldIdQuoted(GEFKey dataEntityKey) {
        // Pipes gain two backslashes, quotes become entities via textToJavascript, and the result
        // is wrapped in double quotes for direct use as a script literal.
        return "\""+textToJavascript(getDataFieldId(dataEntityKey).replace("|", "\\\\|"))+"\"";
    }
    
    public String getFieldContainerId(GEFKey dataEntityKey) {
        String id = getDataFieldId(dataEntityKey);
        // Pipes become hyphens, so f|k1|Stats:hp gives container-f-k1-Stats:hp.
        return "container-"+id.replace("|", "-");
    }
    
    public abstract String renderDataFieldUI(HttpServletRequest request,PropertyContainerEntityBase entity,String fieldName) throws InvalidFieldValueException;
    
    public String renderHelpButton() {
        String result = "";
        // The tooltip div and hint link are emitted only for a non-blank description; the required
        // marker is added independently, so either, both or neither may appear.
        if (!(field.getDescription()==null || field.getDescription().trim().equals(""))) {
        		// Spaces become underscores and the aspect name is prefixed, so the tooltip id and
        		// the hint's rel selector match and stay distinct across aspects.
        		String fieldId = field.getName().replace(" ", "_");
        		if (isAspectField) fieldId = aspectId+"_"+fieldId;
        		fieldId = textToHtml(fieldId);
            result += "<div class='hiddenTooltip' id='fieldHelp_"+fieldId+"'>";
            result += textToHtml(field.getDescription());
            result += "</div>";
            result += "<a class='hint' rel='#fieldHelp_"+fieldId+"'><img src='images/q.png' border=0 alt='?'/></a> ";
        }
        
        if (field.isRequired()) {
        		result += " <span style='font-size:16px;color:#FF0000;' title='This field is required'>*</span> ";
        }
        
        return result;
    }
    
    public boolean isValidDefaultValue(String defaultValue) {
    	return true;
    }
    
    public String renderDataFieldUI_collapsed(HttpServletRequest request,PropertyContainerEntityBase entity,String fullFieldValue) throws InvalidFieldValueException {
        SchemaEntity sEntity = db.getSchemaEntityByName(entity.getKind());
        // The schema's label field is shown bold with an explanatory title; every other field gets
        // the plain span.
        if (sEntity.getLabelField()!=null && field.getName()!=null && sEntity.getLabelField().equals(field.getName()))
            return "<span style='font-weight:bold; float:left;' title='This field will show up as the name for this entity wherever the entity is shown within these editors.'>"+renderHelpButton()+" "+textToHtml(field.getName())+"</span>";
        else
            return "<span style='float:left;'>"+renderHelpButton()+" "+textToHtml(field.getName())+"</span>";
    }
    
    /**
     * Inputs are named f_<field id>_<setting> so settings of different fields on one form stay
     * apart; the labelField radio shares one name, so only one field can be picked as the label.
     */
    public String renderSchemaFieldUI(HttpServletRequest request,SchemaEntityBase entity) {
		final boolean aspect = entity instanceof SchemaAspect;
	
		final StringBuilder sb = new StringBuilder();
		
		String checked = "";
		if (field.getName().equals(entity.getLabelField())) checked="checked";
		String defaultValue = "";
		if (field.getDefaultValue()!=null) defaultValue = field.getDefaultValue().toString(); 
	
		sb.append("<li class='fieldItem field_"+field.getType()+"'>");
		String requiredField = "";
		if (field.isRequired()) requiredField="checked";
		String unindexedField = "";
		if (field.isUnindexed()) unindexedField="checked";
		
		sb.append("<input type='checkbox' name='f_"+field.getId()+"_required' value='true' "+requiredField+" title='Is a required field?'/>");
		sb.append("<input type='checkbox' name='f_"+field.getId()+"_unindexed' value='true' "+unindexedField+" title='Is an unindexed field?'/>");
		sb.append("<input type='radio' name='labelField' value='"+textToHtml(field.getName())+"' "+checked+" title='Use this field as the primary field. This field will be displayed as the entity`s name when looking at entities in a list in the editor.'/>");
		sb.append("<input type='text' name='f_"+field.getId()+"_name' value='"+textToHtml(field.getName())+"' placeholder='Field name'/> ");
		// Apostrophes in the subclass hint become backticks because the title attribute is
		// single-quoted.
		sb.append("<input type='text' name='f_"+field.getId()+"_defaultValue' value='"+textToHtml(defaultValue)+"' placeholder='"+schemaFieldUI_DefaultTextboxPlaceholder()+"' title='"+schemaFieldUI_DefaultTextboxHint().replace("'", "`")+"'/> ");
		sb.append("<input type='text' name='f_"+field.getId()+"_type' class='textbox_fieldtype' value='"+textToHtml(field.getType().toString())+"'/>");
		sb.append("<input type='text' name='f_"+field.getId()+"_description' placeholder='Field description' value='"+textToHtml(field.getDescription())+"' title='This description will be used in tooltips when hovering over fields of data entities in the editor. It may be used in the game too though.'/>");
		// Aspect fields call deleteSchemaAspectField and entity fields call deleteSchemaField,
		// each with the owner id and the field id.
		if (aspect) {
			sb.append("<img src='btnDelete.png' border=0 title='This will delete this schema field from the database (but the data entity`s fields will be left intact).' onclick='if (confirm(\"Are you sure you want to delete this field?\")) deleteSchemaAspectField(\""+entity.getId()+"\",\""+field.getId()+"\");'/>");
		} else {
			sb.append("<img src='btnDelete.png' border=0 title='This will delete this schema field from the database (but the data entity`s fields will be left intact).' onclick='if (confirm(\"Are you sure you want to delete this field?\")) deleteSchemaField(\""+entity.getId()+"\",\""+field.getId()+"\");'/>");
		}
		
		sb.append("</li>");
		return sb.toString();
    }
    
    public String renderConstructFieldUI(PropertyContainerEntityBase entity,String aspectId,String fieldName) {
        String valueStr = "";
        // The value is read under the name built by ConstructFieldValue.getPrefixedFieldName,
        // while the input is named by the data field id.
        Object value = entity.getProperty(ConstructFieldValue.getPrefixedFieldName(aspectId, fieldName));
        if (value!=null) valueStr = value.toString();
        
        String sb = "<div class='construct-field-container'>";
        sb += "<span>"+textToHtml(fieldName)+": ";
        sb += "<input type='text' name='"+textToHtml(getDataFieldId(entity.getKey()))+"' value='"+textToHtml(valueStr)+"'/>";
        sb += "</div>";
        return sb;
    }
    
    String schemaFieldUI_DefaultTextboxPlaceholder() { return ""; }
    String schemaFieldUI_DefaultTextboxHint() { return ""; }


    /**
     * Null and empty input both mean no value; any other string is stored unchanged.
     */
    public Object parseValue(SchemaEntity sEntity,String value) throws InvalidFieldValueException {
        if (value==null) return null;
        if (value.equals("")) return null;
        return value;
    }
    /**
     * Array input is rejected unless a subclass overrides this.
     */
    public Object parseValue(SchemaEntity sEntity,String[] value) throws InvalidFieldValueException {
        throw new RuntimeException("Collection value not supported for field type: "+field.getType());
    }
    
    public void setValueOnEntity(PropertyContainerEntityBase entity,String fieldName,Object value) {
        entity.setProperty(fieldName, value);
    }
    
    
    public Object getValueFromEntity(PropertyContainerEntityBase entity,String fieldName) {
        return entity.getProperty(fieldName);
    }
    
    String autocompleteBoxOptions(String jqueryTextBoxSelector,String variableName,List<String> options,String jsHandlers,String endJs) {
    		// Characters from field ids that cannot appear in a JavaScript identifier are replaced
    		// with underscores before the name is declared as a variable.
    		variableName = variableName.replace("|","_").replace("@", "_").replace("(","_").replace(")","_").replace("[","_").replace("]","_").replace("\"","_");
    		String result = "";
    		if (endJs==null) endJs = "";
    		if (jsHandlers==null) jsHandlers = "";
		result += "<script type='text/javascript'>\n";
		result += "$(function() {\n";
		result += "\tvar "+variableName+" = [";
		for(String option:options) {
			// Options are wrapped in single quotes, so embedded apostrophes are backslash-escaped;
			// other characters are written as they are.
			result += "'"+option.replace("'", "\\'")+"',\n";
		}
		result += "\t];\n";
		result += "\t$(\""+jqueryTextBoxSelector+"\").autocomplete({\n";
		result += "\t\tsource: "+variableName+",\n";
		// jsHandlers is spliced in after the minLength comma, so it must be further option
		// properties; minLength 0 with the focus search opens the full list on an empty box.
		result += "\t\tminLength: 0,"+jsHandlers+"\n";
		result += "\t})\n";
		result += "\t.focus(function() {\n";
		result += "\t\t$(this).autocomplete('search', $(this).val())\n";
		result += "\t})\n";
		result += "\t.after('<div class=\"image_field_preview_dropdownarrow\" onclick=\"openAutocompleteList(this);\"></div>')\n";
		// endJs is appended to the jQuery chain, so it continues with a method call such as
		// .something(); an empty value just ends the statement.
		result += "\t"+endJs+";\n";
		result += "});\n";
		result += "</script>\n";
		return result;
    }

    String autocompleteBoxOptions_Multiple(String jqueryTextBoxSelector,String variableName,List<String> options,String jsHandlers,String endJs) {
		variableName = variableName.replace("|","_").replace("@", "_").replace("(","_").replace(")","_").replace("[","_").replace("]","_").replace("\"","_");
		String result = "";
		if (endJs==null) endJs = "";
		if (jsHandlers==null) jsHandlers = "";
		result += "<script type='text/javascript'>";
		result += "$(function() {";
		result += "\tvar "+variableName+" = [";
		for(String option:options) {
			result += "'"+option.replace("'", "\\'")+"',";
		}
		result += "\t];";
		// Treats the box as a comma-separated list: suggestions filter on the last term only, and
		// a selection replaces that term and appends a trailing comma.
		result += "function splitAC( val ) {";
		result += "  return val.split( /,\\s*/ );";
		result += "}";
		result += "function extractLast( term ) {";
		result += "  return splitAC( term ).pop();";
		result += "}";
		// Unlike the single variant, the selector is wrapped in single quotes here.
		result += "\t$('"+jqueryTextBoxSelector+"').autocomplete({";
		result += "\t\tsource: function( request, response ) {";
		result += "\t\t\tresponse( $.ui.autocomplete.filter("+variableName+", extractLast( request.term ) ) );";
		result += "\t\t},";
		// Returning false on focus stops a highlighted suggestion from overwriting the whole box
		// while moving through the menu.
		result += "\t\tfocus: function() {";
		result += "\t\t\treturn false;";
		result += "\t\t},";
		result += "\t\tselect: function( event, ui ) {";
		result += "\t\tvar terms = splitAC( this.value );";
		result += "\t\t\tterms.pop();";
		result += "\t\t\tterms.push( ui.item.value );";
		result += "\t\t\tterms.push( '' );";
		result += "\t\t\tthis.value = terms.join( ',' );";
		result += "\t\t\treturn false;";
		result += "\t\t},";
		result += "\t\tminLength: 0,"+jsHandlers;
		result += "\t})";	
		// Tab is suppressed while the menu is open so it doesn't move focus away mid-selection.
		result += "\t.bind( 'keydown', function( event ) {";
		result += "\t\tif ( event.keyCode === $.ui.keyCode.TAB && $( this ).autocomplete( 'instance' ).menu.active ) {";
		result += "\t\t\t\tevent.preventDefault();";
		result += "\t\t\t}";
		result += "\t})";
		result += "\t"+endJs+";";
		result += "});";
		result += "</script>";
		return result;
    }
    
    protected boolean shouldConsiderTreatingLikeCurve(SchemaEntity sEntity) {
		//The ability to treat definition fields as curve fields will only be available to aspect definition fields for now
    		if (aspectId==null) return false;

	    	//Any definition field can be treated as a curve (unless specifically disabled by an implementing field type)
	    return sEntity.isDefinitionType();
    }
    
    /**
     * Parsing is delegated to a FieldTypeCurve built on the same schema and field, so the stored
     * value takes the curve type's form.
     */
    protected Object parseAsCurve(SchemaEntity sEntity,String value) {
    	FieldTypeCurve curveFT = new FieldTypeCurve(db,field);
    	return curveFT.parseValue(sEntity, value);
	}
    protected Object parseAsCurve(SchemaEntity sEntity,String[] value) {
    	FieldTypeCurve curveFT = new FieldTypeCurve(db,field);
    	return curveFT.parseValue(sEntity, value);
	}

    public Object parseValue_ModifierType(SchemaEntity sEntity,String value) throws InvalidFieldValueException {
		// Validation runs before the empty checks; the base validator always returns a message, so
		// without an override this throws for every input, including null.
		String error = validateModifierTypeValue(value);
		if (error!=null) throw new InvalidFieldValueException(field,error);

		if (value==null) return null;
		if (value.equals("")) return null;
		return value;
	}
    
    /**
     * Modifier values are set and read exactly like normal values unless a subclass overrides
     * these delegating methods.
     */
    public void setValueOnEntity_ModifierType(PropertyContainerEntityBase entity,String fieldName,Object value) {
    	setValueOnEntity(entity, fieldName, value);
	}

    public Object getValueFromEntity_ModifierType(PropertyContainerEntityBase entity,String fieldName) {
    	return getValueFromEntity(entity, fieldName);
	}
	public String renderDataFieldUI_ModifierType(HttpServletRequest request,PropertyContainerEntityBase entity,String fieldName) throws InvalidFieldValueException {
		// The label is HTML-escaped, while the value text goes through WebUtils.jsSafe before
		// being placed in the single-quoted value attribute.
		String html = "<span>"+textToHtml(fieldName)+"</span>: ";

		Object value = getValueFromEntity_ModifierType(entity, fieldName);
		String text = "";
    	if (value!=null) {
    		if (value instanceof String)
    			text = (String)value;
    		else
    			text = value.toString();
    	}

        return html+"<input type='text' name='"+textToHtml(getDataFieldId(entity.getKey()))+"' value='"+WebUtils.jsSafe(text)+"'/>";
	}
	
	/**
	 * Defaults to false; performModifierTypeOperation throws for types that keep this default.
	 */
	public boolean supportsModifierType() {
		return false;
	}
	
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity,PropertyContainerEntityBase entityToChange,String fullFieldName) throws InvalidFieldValueException {
		throw new RuntimeException("Unsupported operation. The "+this.getClass().getSimpleName()+" field type doesn't support modifier type operations.");
	}
	/**
	 * The array form skips validateModifierTypeValue and falls to parseValue(String[]), which
	 * throws by default.
	 */
	public Object parseValue_ModifierType(SchemaEntity sEntity,String[] value) throws InvalidFieldValueException {
		return parseValue(sEntity,value);
	}
	
	/**
	 * Returns an error message, or null when the value is acceptable, as parseValue_ModifierType
	 * reads it; the base type rejects everything.
	 */
	public String validateModifierTypeValue(String modifierValue) {
		return this.getClass().getSimpleName()+" does not support modifier type field values.";
	}
	public String validateModifierTypeValue(String[] modifierValues) {
		return this.getClass().getSimpleName()+" does not support modifier type field values.";
	}
	
}
