/*
 * Renders a string field whose value is a query of the form Kind|Query. After the inherited text
 * rendering, it runs the query for that kind, capped at 1000 results, and appends an HTML list
 * with a link to the data editor page for each match. Link text and addresses pass through
 * escapeHtml.
 */
package com.elvovel.gef.framework;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeQuery extends FieldTypeString {

	public FieldTypeQuery(DBSchema db, SchemaField field){
    	super(db, field);
	}

    @Override
    public String renderDataFieldUI(HttpServletRequest req, PropertyContainerEntityBase e, String fullFieldName) {
    	String rawResult = super.renderDataFieldUI(req, e, fullFieldName);

    	String queryRaw = (String)getValueFromEntity(e, fullFieldName);
    	String kind = (String)this.getSchemaField().getDefaultValue();
    	String query;

    	String result = rawResult;
    	if (queryRaw!=null && queryRaw.equals("")==false){
    		// A non-empty value without a pipe returns only this message, in place of the rendered
    		// input.
    		if (queryRaw.contains("|")==false){
    			return "The "+kind+" "+fullFieldName+" schema field is incorrectly configured. It must look like Kind|Query.";
    		}

    		// Limit -1 keeps trailing empty parts, so "Item|" yields an empty query instead of a
    		// missing second part; text after a second pipe is ignored.
    		String[] parts = queryRaw.split("[|]", -1);
    		kind = parts[0];
    		query = parts[1];

    		List<CachedEntity> list = db.getDataEntitiesBySearchCriteria(db, kind, query, false, 1000);

    		result += "<ul>";
    		for (CachedEntity ee : list){
    			result += "<li>";
    			result += getEntityLink(ee);
    			result += "</li>";
    		}
    		result += "</ul>";
    	}

    	return result;
    }

    private String getEntityLink(CachedEntity e){
		String result = "";
		if (e==null){
			return "Entity not found.";
		}

		SchemaEntity se = db.getSchemaEntityByName(e.getKind());

		// Named keys link by name, others by numeric id.
		String keyParam = "entityId="+e.getId();
		if (e.getKey().getName()!=null){
			keyParam = "entityName="+e.getKey().getName();
		}

		String href = escapeHtml("dataeditor.jsp?entityKind="+e.getKind()+"&"+keyParam);
		// Link text is the key name when the label property is null and the key has a name;
		// otherwise the label property when a label field is configured; otherwise the whole key.
		if (e.getProperty(se.getLabelField())==null && e.getKey().getName()!=null){
			result += " <a href='"+href+"'>"+escapeHtml(e.getKey().getName())+" -></a>";
		}else if (se.getLabelField()!=null && se.getLabelField().equals("")==false){
			result += " <a href='"+href+"'>"+escapeHtml(e.getProperty(se.getLabelField()))+" -></a>";
		}else{
			result += " <a href='"+href+"'>"+escapeHtml(e.getKey())+" -></a>";
		}
		return result;
	}

	private static String escapeHtml(Object value){
		// String.valueOf turns null into the text null, and each of the five HTML-significant
		// characters is replaced by its entity.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "Kind|Query";
    }
}
