/*
 * Base for schema field types whose value is a map stored as a datastore EmbeddedEntity and edited
 * in the browser as a multi-select list. renderDataFieldUI turns each stored property into an
 * option reading "{{key}}value". The submitted options come back through the parseValue overloads,
 * which split each entry with the subclass's parseValue_KeyPart and parseValue_ValuePart and store
 * the pairs in a new EmbeddedEntity. A hidden input with a fixed sentinel is rendered beside the
 * list and removed again on parse, so both sides must use the same string.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public abstract class FieldTypeMapBase<V> extends FieldType {


	public FieldTypeMapBase(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
		String html = "";
		String fieldId = getDataFieldId(entity.getKey());

		EmbeddedEntity map = null;
		// A stored value of another type does not stop rendering: map stays null, the field shows
		// empty with a notice, and the next save replaces the old value.
		try {
			map = (EmbeddedEntity) getValueFromEntity(entity, fullFieldName);
		}
		catch (ClassCastException e) {
			html += "The " + field.getName() + " field was saved in an invalid format, re-save to clear the old value.<br>";
		}
		List<String> values = getCompositeMapValues(map);

		html += renderHelpButton()+field.getName()+":";
		html += "<br>";
		// The sentinel keeps the field name in the submitted form even when the list has no
		// options; the parse methods drop it and treat that case as no value.
		html += "<input type='hidden' name='" + fieldId + "' value='##### IGNORE THIS VALUE #####'/>";
		html += "<select class='map-field-input' id='" + fieldId + "' name='" + fieldId + "' multiple " +
				"ondblclick='"+renderDblClickJs(entity)+"'>";
		if (values != null)
			for (int i = 0; i < values.size(); i++) {
				String listEntry = values.get(i);
				html += "<option value='" + textToHtml(listEntry) + "'>" + textToHtml(listEntry) + "</option>";
			}
		html += "</select>";
		html += renderNewItemButton(fieldId);
		// Pipes in the field id get backslashes for the clone, move and reformat helpers, while
		// New Item and Delete Item receive the raw id.
		html += "<input type='button' value='Clone' onclick='cloneItemInList(\"" + textToJavascript(fieldId.replace("|", "\\\\|")) + "\")'/>";
		html += "<input type='button' value='Delete Item' onclick='deleteItemFromList(\"" + textToJavascript(fieldId) + "\")'/>";
		html += "<input type='button' value='Move Up' onclick='moveItemUp(\"" + textToJavascript(fieldId.replace("|", "\\\\|")) + "\")'/>";
		html += "<input type='button' value='Move Down' onclick='moveItemDown(\"" + textToJavascript(fieldId.replace("|", "\\\\|")) + "\")'/>";
		html += "<script type='text/javascript'>";
		html += "reformatMap(\"" + textToJavascript(fieldId.replace("|", "\\\\|")) + "\")";
		html += "</script>";

		return html;
	}

	public String renderDblClickJs(PropertyContainerEntityBase entity){
		return  "editItemInMap(\"" + textToJavascript(getDataFieldId(entity.getKey()).replace("|", "\\\\|")) + "\")";
	}

	/**
	 * Builds the option text that the parse methods split again: key a with value 1.5 gives
	 * "{{a}}1.5". A null entity yields an empty list, so renderDataFieldUI always has a list to
	 * loop over.
	 */
	public List<String> getCompositeMapValues(EmbeddedEntity collectionList) {
		ArrayList<String> result = new ArrayList<String>();
		if (collectionList != null)
			for (String e : collectionList.getProperties().keySet()) {
				result.add("{{" + e + "}}" + collectionList.getProperty(e));
			}
		return result;
	}

	public String renderNewItemButton(String fieldId){
		return "<input type='button' value='New Item' onclick='addItemToMap(\"" + textToJavascript(fieldId) + "\", prompt(\"Enter the key:\", \"\"), prompt(\"Enter the value:\", \"\"))'/>";
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	/**
	 * The check is skipped for a null or empty list or a blank regex. Otherwise each element's
	 * string form must match the whole regex, because String.matches anchors both ends, and the
	 * first mismatch throws.
	 */
	public static void validateListAgainstRegex(SchemaField field, List<?> list, String regex) throws InvalidFieldValueException {
		if (list == null || list.isEmpty() || regex == null || regex.trim().equals(""))
			return;

		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			// We have a special case for this
			if (obj instanceof String) {
				if (!((String) obj).matches(regex))
					throw new InvalidFieldValueException(field, "The value '" + obj + "' does not match the regular " +
							"expression '" + regex + "'.");
			}
			else {
				if (!obj.toString().matches(regex))
					throw new InvalidFieldValueException(field, "The value '" + obj + "' does not match the regular " +
							"expression '" + regex + "'.");
			}
		}
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		if (value == null)
			return null;
		// Only the hidden sentinel was sent, so the field counts as unset.
		if (value.equals("##### IGNORE THIS VALUE #####"))
			return null;
		EmbeddedEntity result = new EmbeddedEntity();
		result.setProperty(parseValue_KeyPart(value), parseValue_ValuePart(value));
		return result;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
		if (value == null)
			return null;
		// The values are copied into an ArrayList because the Arrays.asList view does not support
		// remove. Only the first sentinel is removed.
		List<String> list = new ArrayList<String>(Arrays.asList(value));
		list.remove("##### IGNORE THIS VALUE #####");
		// If the sentinel was the only value submitted, the field is stored as null rather than as
		// an empty map.
		if (list.isEmpty())
			return null;

		EmbeddedEntity result = new EmbeddedEntity();
		// Entries with the same key overwrite one another, so the last one submitted wins.
		for (String entry : list) {
			result.setProperty(parseValue_KeyPart(entry), parseValue_ValuePart(entry));
		}
		return result;
	}

	// ////////////////////////////////////////
	// Abstract methods

	protected abstract String parseValue_KeyPart(String keyValuePair) throws InvalidFieldValueException;

	protected abstract V parseValue_ValuePart(String keyValuePair) throws InvalidFieldValueException;

}
