/*
 * Field type for a flat list of datastore keys. parseValue accepts text such as Item(42) or
 * Item("abc"), optionally followed by ":label", and turns it into Keys. getOptionNames
 * batch-fetches the referenced entities to build their display names. Both render methods add a
 * double-click handler that calls openEntity with the clicked element's value. For modifier
 * entities, performModifierTypeOperation reads a list of additions and two operation names stored
 * under the field name plus "|modifierOperation" and "|modifierOperationOptional", then rewrites
 * the target entity's list. The part of the default value before the first pipe is the kind used
 * by the New Item button.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaAspect;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEntityCollection extends FieldTypeCollectionBase<Key> {

	public FieldTypeEntityCollection(DBSchema schema, SchemaField field) {
		super(schema, field);
	}

	@Override
	public boolean isCollapsable() {
		return false;
	}

	private String getDefaultKind() {
		String defaultValue = (String) field.getDefaultValue();
		if (defaultValue != null) {
			return defaultValue.split("[|]")[0];
		}
		return null;
	}

	@Override
	public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
		String html = super.renderDataFieldUI(request, entity, fullFieldName);
		html += "<script type='text/javascript'>\n";
		// Matches elements whose name equals the data field id.
		html += "$(\"[name='" + getDataFieldId(entity.getKey()) + "']\").dblclick(function(e){\n\tvar value = $(e.target).val();\n\topenEntity(value);" + "});";
		html += "</script>\n";
		return html;
	}

	@Override
	public List<String> getOptionNames(PropertyContainerEntityBase dataEntity, String fieldName) {
		Collection<Key> list = (Collection<Key>) getValueFromEntity(dataEntity, fieldName);
		ArrayList<String> result = new ArrayList<>();
		if (list != null) {
			// One batch fetch for all keys; an entity that comes back null is shown as the text
			// "null".
			List<CachedEntity> entities = db.getDB().fetchEntitiesFromKeys(list);
			for (CachedEntity entity : entities) {
				if (entity == null) {
					result.add("null");
				} else {
					String labelField;
					// Aspect fields take the label field from the aspect's schema, while other
					// fields use the schema of each entity's own kind.
					if (isAspectField) {
						SchemaAspect sAspect = db.getSchemaAspectByName(aspectId);
						labelField = sAspect.getLabelField();
					} else {
						SchemaEntity sEntity = db.getSchemaEntityByName(entity.getKey().getKind());
						labelField = sEntity.getLabelField();
					}
					String entityName = null;
					if (labelField != null) {
						if (entity.getProperty(labelField) != null) {
							entityName = entity.getProperty(labelField).toString();
						}
					}
					// A missing or blank label falls back to the key's text.
					if (entityName == null || entityName.trim().equals("")) {
						entityName = entity.getKey().toString();
					}
					result.add(entityName);
				}
			}
		}
		return result;
	}

	@Override
	public String renderNewItemButton(CachedEntity owningEntity, String fieldId) {
		String kind = "null";
		String defaultKind = getDefaultKind();
		if (defaultKind != null) {
			kind = "\"" + defaultKind + "\"";
		}
		// With no default kind the button passes null and all-false flags; with a kind it passes
		// the quoted kind and sets the third and fifth arguments to true.
		if (kind.equals("null")) {
			return "<input type='button' value='New Item' onclick='addEntityItemToList(null, null, false, false, false, \"" + textToJavascript(fieldId) + "\")'/>";
		} else {
			return "<input type='button' value='New Item' onclick='addEntityItemToList(" + kind + ", null, true, false, true, \"" + textToJavascript(fieldId) + "\")'/>";
		}
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		if (value == null) {
			return null;
		}
		Collection<Object> list = new ArrayList<>();
		if (value.contains(":")) {
			// Drops any display label: "Item(5):Sword" becomes "Item(5)".
			value = value.split(":")[0];
		}
		// Accepts a kind made of letters and underscores, followed by either a numeric id or a
		// double-quoted name in parentheses.
		if (value != null && value.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")) {

			// The kind is the text before the first "("; idStr is the text between the first "("
			// and the last ")".
			String kind = value.replaceAll("(.*?)\\(.*", "$1");
			String idStr = value.replaceAll(".*?\\((.*)\\)", "$1");

			// Item("abc") gives a name key "abc" after the quotes are stripped, and Item(42) gives
			// an id key 42; digits beyond the long range make Long.parseLong throw
			// NumberFormatException.
			Object result = idStr.startsWith("\"") ? KeyFactory.createKey(kind, idStr.substring(1, idStr.length() - 1)) : KeyFactory.createKey(kind, Long.parseLong(idStr));
			list.add(result);
		} else {
			// The single-string form returns null for text that does not match, while the array
			// form below just skips such entries.
			return null;
		}
		return list;
	}

	@Override
	public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
		if (value == null) {
			return null;
		}
		Collection<Object> list = new ArrayList<Object>();
		for (String val : value) {
			if (val.contains(":")) {
				val = val.split(":")[0];
			}
			// Entries that do not match are dropped, so the result can be shorter than the input;
			// an empty array yields an empty list.
			if (val != null && val.matches("[A-Za-z_]+\\(([0-9]+|\".*?\")\\)")) {

				String kind = val.replaceAll("(.*?)\\(.*", "$1");
				String idStr = val.replaceAll(".*?\\((.*)\\)", "$1");

				Object result = idStr.startsWith("\"") ? KeyFactory.createKey(kind, idStr.substring(1, idStr.length() - 1)) : KeyFactory.createKey(kind, Long.parseLong(idStr));
				list.add(result);
			}
		}
		return list;
	}

	@Override
	String schemaFieldUI_DefaultTextboxPlaceholder() {
		return "EntityKind[|filter]";
	}

	@Override
	public boolean supportsModifierType() {
		return true;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName)
			throws InvalidFieldValueException {
		List modifierAdditionsList = (List) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
		ModifierOperation modifierOperation = null;
		ModifierOperationOptional modifierOperationOptional = null;
		// Get the two modifier-operations if they exist
		try {
			// A missing or unknown name makes valueOf throw, and the catch leaves the operation
			// null, which is handled as append further down.
			modifierOperation = ModifierOperation.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperation"));
		} catch (Exception e) {
			// do nothing
		}
		try {
			modifierOperationOptional = ModifierOperationOptional.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperationOptional"));
		} catch (Exception e) {
			// do nothing
		}
		// Get the original list from the entity that we want to change (Could be null)
		List listToChange = (List) getValueFromEntity(entityToChange, fullFieldName);
		if (listToChange == null) {
			// A target without the field starts from an empty list, so append and prepend still
			// produce a value.
			listToChange = new ArrayList();
		}
		// First do the optional modifications
		if (modifierOperationOptional == ModifierOperationOptional.remove1st) {
			if (listToChange != null && !listToChange.isEmpty()) {
				listToChange.remove(0);
			}
		} else if (modifierOperationOptional == ModifierOperationOptional.removeLast) {
			if (listToChange != null && !listToChange.isEmpty()) {
				listToChange.remove(listToChange.size() - 1);
			}
		} else if (modifierOperationOptional != null) {
			throw new RuntimeException("Unhandled optional modifier operation: " + modifierOperationOptional);
		}
		// Now do the required (mandatory) operation
		if (modifierOperation == ModifierOperation.append || modifierOperation == null) {
			if (modifierAdditionsList != null) {
				listToChange.addAll(modifierAdditionsList);
			}
		} else if (modifierOperation == ModifierOperation.clear) {
			// Clear discards the old list and keeps only the additions, so it acts as a replace.
			listToChange = new ArrayList();
			if (modifierAdditionsList != null) {
				listToChange.addAll(modifierAdditionsList);
			}
		} else if (modifierOperation == ModifierOperation.prepend) {
			if (modifierAdditionsList != null) {
				// Prepend puts the additions in front in their own order: [A,B] with [C,D] becomes
				// [C,D,A,B].
				listToChange.addAll(0, modifierAdditionsList);
			}
		} else {
			throw new RuntimeException("Unhandled ModifierOperation: " + modifierOperation);
		}
		// The resulting list is always written back, even when no operation changed it.
		entityToChange.setProperty(fullFieldName, listToChange);
	}

	@Override
	public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
		String html = super.renderDataFieldUI_ModifierType(request, entity, fieldName);
		html += "<script type='text/javascript'>\n";
		// Unlike the normal render, this one matches only select elements.
		html += "$(\"select[name='" + getDataFieldId(entity.getKey()) + "']\").dblclick(function(e){\n\tvar value = $(e.target).val();\n\topenEntity(value);" + "});";
		html += "</script>\n";
		return html;
	}

	@Override
	public Object parseValue_ModifierType(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
		throw new RuntimeException("This shouldn't happen");
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object parseValue_ModifierType(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
		// The keys from parseValue overwrite the base result's first entries position by position,
		// so raw must hold at least as many entries as parsedList.
		List raw = (List) super.parseValue_ModifierType(sEntity, value);
		List parsedList = (List) parseValue(sEntity, value);
		if (parsedList != null) {
			for (int i = 0; i < parsedList.size(); i++) {
				raw.set(i, parsedList.get(i));
			}
		}
		return raw;
	}

}
