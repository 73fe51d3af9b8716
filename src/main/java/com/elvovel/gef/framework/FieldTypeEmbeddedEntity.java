/*
 * Field type for a single embedded entity. It renders the current value as a label linked to the
 * data editor, followed by New Entity and Nullify buttons. It also provides helpers that build and
 * recognise the "key@fieldName" addresses used for embedded entities. The kind comes from the
 * schema default value, falling back to the stored entity's key kind.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEmbeddedEntity extends FieldType {

	public FieldTypeEmbeddedEntity(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
		String result = "";
		
		String defaultValue = (String) field.getDefaultValue();
		
		String kind = null;
		if (defaultValue != null){
			kind = defaultValue;
		}
		
		EmbeddedEntity dataEntity = (EmbeddedEntity) entity.getProperty(fieldName);
		// A missing or blank default kind is taken from the stored entity's key, so a stored value
		// makes the field renderable without a configured kind.
		if (dataEntity != null && (kind == null || kind.equals("")))
			kind = dataEntity.getKey().getKind();
		SchemaEntity sEntity = db.getSchemaEntityByName(kind);
		if (kind == null) throw new RuntimeException("This field needs to be set to a valid kind before you can use it.");

		// "(not set)" without data, "Embedded Entity" when the schema has no label field or the
		// label property is null, else the label value as text.
		String textValue;
		if (dataEntity == null){
			textValue = "(not set)";
		}else if (sEntity.getLabelField() == null)
			textValue = "Embedded Entity";
		else if (dataEntity.getProperty(sEntity.getLabelField()) == null)
			textValue = "Embedded Entity";
		else
			textValue = dataEntity.getProperty(sEntity.getLabelField()).toString();
		
		// The link addresses the value by the owner's key plus "@" and the field name, built by
		// getEmbeddedEntityKey.
		if (dataEntity != null) textValue = "<a href='dataeditor.jsp?entityKey="+getEmbeddedEntityKey(entity,fieldName)+"'>"+textToHtml(textValue)+"</a>";
		
		result += "<span class='field-name'>";
		result += renderHelpButton();
		result += field.getName() + ": </span>" + textValue;
		
		String kindStr = kind;
		
		// && binds tighter than ||, so the owner key's field default is used when kind is null, or
		// when kind is blank and the owner is a SubEmbeddedEntity or SubEntity kind; a
		// "Result|Definition" default yields the part after the pipe.
		if (kind == null
				|| kind.trim().equals("") && (entity.getKind().startsWith("SubEmbeddedEntity") || entity.getKind().equals("SubEntity")) ) {
			kindStr = entity.getKey().getFieldDefaultValue(db);
			if (kindStr.contains("|"))
				kindStr = kindStr.split("[|]")[1];
		}
		result += (" --- <input type='button' value='New Entity' onclick='fieldTypeEntity_newEmbeddedEntity(\"" + getDataFieldId(entity.getKey()) + "\", \"" + entity.getKey() + "\", \""+fieldName+"\", \"" + kindStr + "\")'/><input type='button' value='Nullify' onclick='nullifyField(event, \""+textToJavascript(getDataFieldId(entity.getKey()))+"\")'/>");
		
		return result;
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}
	
	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "EntityKind";
	}
	
	@Override
	String schemaFieldUI_DefaultTextboxHint() {
		return super.schemaFieldUI_DefaultTextboxHint();
	}

	/**
	 * Address of an embedded value: the owner key's string, then "@", then the field name.
	 */
	public static String getEmbeddedEntityKey(PropertyContainerEntityBase entity, String fieldName) {
		return entity.getKey().toString()+"@"+fieldName;
	}
	
	public static boolean isEmbeddedEntityKey(String key) {
		if (key == null) return false;
		
		if (key.contains("@")) {
			String[] parts = key.split("@");
			
			return parts[0].matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)");
		}
		
		return false;
	}
	
	@Override
	public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
	}

}
