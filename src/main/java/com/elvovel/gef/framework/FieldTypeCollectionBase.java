/*
 * Renders, parses and stores a schema field whose value is a list, both on ordinary data entities
 * and on modifier entities that describe a change to another entity's list. Rendering emits a
 * multi-select of the current entries plus hidden marker inputs, so a form post reaches parseValue
 * or parseValue_ModifierType as an array with the markers mixed in. The placeholder marker is
 * dropped while parsing. The modifier marker lets setValueOnEntity split the posted array into
 * list items and operation names, which it stores in the sibling properties
 * "<field>|modifierOperation" and "|modifierOperationOptional". performModifierTypeOperation later
 * reads those properties from a modifier entity and applies its items to a target entity's list.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUIComponents;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * T is the element type of the stored collection; values are read and written through
 * getValueFromEntity, getValueFromEntity_ModifierType and setValueOnEntity declared above this
 * class.
 */
public abstract class FieldTypeCollectionBase<T> extends FieldType {

    /**
     * Posted by a hidden input under the same name as the multi-select, so the field is still
     * submitted when nothing is selected; the parsers drop it again.
     */
    static final String DATA_PLACEHOLDER_TOKEN = "##### IGNORE THIS VALUE #####";
    /**
     * Separates list items from operation names in a posted modifier array; setValueOnEntity keeps
     * only the entries before it as list items.
     */
    static final String MODIFIER_DATA_TOKEN = "### MODIFIER DATA AFTER THIS POINT ###";

    public FieldTypeCollectionBase(DBSchema schema, SchemaField field) {
        super(schema, field);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
        String html = "";

        String fieldId = getDataFieldId(entity.getKey());
        Collection<T> list;
        List<String> optionValues;
        List<String> optionNames;
        try {
            // A stored value that is not a Collection throws ClassCastException here, and the
            // catch returns a warning with a link that nullifies the field instead of the editor.
            list = (Collection<T>) getValueFromEntity(entity, fullFieldName);
            optionValues = getOptionValues(entity, fullFieldName);
            optionNames = getOptionNames(entity, fullFieldName);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return html + "<div class='problem'>The " + field.getName() + " field was saved in an invalid format, re-save to clear the old value. <a onclick='nullifyField(event, \"" + textToJavascript(fieldId) + "\")'>Click here to nullify field</a></div>";
        }

        html += renderHelpButton() + field.getName() + ":";
        html += "<br>";
        // The hidden input comes before the select, so the placeholder is the first element of the
        // posted array.
        html += "<input type='hidden' name='" + fieldId + "' value='" + DATA_PLACEHOLDER_TOKEN + "'/>";
        html += "<select class='list-field-input' id='" + fieldId + "' name='" + fieldId + "' multiple>";
        // Entries are matched to options by string form: the index found in optionValues picks the
        // display name from optionNames, which is built in the same entry order.
        if (list != null) for (T listEntry : list) {
            String listEntryStr = listEntry.toString();
            int indexOfValue = -1;
            if (optionValues != null) {
                indexOfValue = optionValues.indexOf(listEntryStr);
            }
            // An entry without a matching option, or with no names available, is shown with its
            // own toString as both value and label.
            if (indexOfValue < 0 || optionNames == null) {
                html += "<option value='" + textToHtml(listEntryStr) + "'>" + textToHtml(listEntryStr) + "</option>";
            } else {
                html += "<option value='" + textToHtml(optionValues.get(indexOfValue)) + "'>" + textToHtml(optionNames.get(indexOfValue)) + "</option>";
            }
        }
        html += "</select>";
        String listId = textToJavascript(fieldId);
        html += renderNewItemButton(entity.getOwningEntity(), fieldId);
        html += GEFUIComponents.renderButtonListClone(listId);
        html += GEFUIComponents.renderButtonListDelete(listId);
        html += GEFUIComponents.renderButtonListMoveUp(listId);
        html += GEFUIComponents.renderButtonListMoveDown(listId);

        return html;
    }

    /**
     * Returns one string per stored entry, in order, read under field.getName(); null entries
     * become the text "null", so indexOf in the renderers can still find them.
     */
    public List<String> getOptionValues(PropertyContainerEntityBase dataEntity, String fieldName) {
        Collection<T> list = (Collection<T>) getValueFromEntity(dataEntity, field.getName());
        ArrayList<String> result = new ArrayList<>();
        if (list != null) for (T e : list) {
            if (e == null) result.add("null");
            else result.add(e.toString());
        }
        return result;
    }

    public List<String> getOptionNames(PropertyContainerEntityBase dataEntity, String fieldName) {
        Collection<T> list = (Collection<T>) getValueFromEntity(dataEntity, field.getName());
        ArrayList<String> result = new ArrayList<>();
        if (list != null) for (T e : list) {
            // Key labels are resolved only while the list has fewer than 50 entries; at 50 or more
            // every entry, Keys included, is shown by its toString.
            if (list.size() < 50 && (e instanceof Key)) {
                String label = GEFUtils.resolveLabel(db, (Key) e, 2);
                result.add(label);
            } else {
                result.add(e.toString());
            }
        }
        return result;
    }

    /**
     * The button sends the field id and the text the user types into the prompt to the client-side
     * addItemToList function.
     */
    public String renderNewItemButton(CachedEntity owningEntity, String fieldId) {
        // The apostrophe is written as &apos; because the onclick attribute is single-quoted and a
        // raw one would end it.
        return "<input type='button' value='New Item' onclick='addItemToList(\"" + textToJavascript(fieldId) + "\", prompt(\"Enter the item you&apos;d like to add to the list:\", \"\"))'/>";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    /**
     * Does nothing for a null or empty list or a blank regex; otherwise throws on the first
     * element that fails.
     */
    public static void validateListAgainstRegex(SchemaField field, List<?> list, String regex) throws InvalidFieldValueException {
        if (list == null || list.isEmpty() || regex == null || regex.trim().equals("")) return;

        // String.matches needs the whole text to match, so with regex "[0-9]+" the value "12"
        // passes and "12a" throws; non-String elements are tested through toString.
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            if (obj instanceof String) {
                if (!((String) obj).matches(regex)) {
                    throw new InvalidFieldValueException(field, "The value '" + obj + "' does not match the regular expression '" + regex + "'.");
                }
            } else {
                if (!obj.toString().matches(regex)) {
                    throw new InvalidFieldValueException(field, "The value '" + obj + "' does not match the regular expression '" + regex + "'.");
                }
            }
        }
    }

    /**
     * A single posted value becomes a one-element list, unless it is null or only the placeholder,
     * both of which give null.
     */
    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        if (value == null) return null;
        if (value.equals(DATA_PLACEHOLDER_TOKEN)) return null;

        Collection<Object> list = new ArrayList<>();
        list.add(value);

        if (list.isEmpty()) return null;

        return list;
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
        if (value == null) return null;
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
        // would throw. remove drops only the first placeholder, so ["#####...", "a", "b"] becomes
        // ["a", "b"] and a post holding only the placeholder gives null.
        List<String> list = new ArrayList<>(Arrays.asList(value));
        list.remove(DATA_PLACEHOLDER_TOKEN);

        if (list.isEmpty()) return null;

        return list;
    }

    /**
     * Names are stored as strings and read back with valueOf, so renaming a constant leaves saved
     * settings unreadable; a null operation is applied as append.
     */
    enum ModifierOperation {
        append, clear, prepend
    }

    /**
     * Removal applied to the target list before the new items are added.
     */
    enum ModifierOperationOptional {
        remove1st, removeLast
    }

    /**
     * The form posts, under one name and in document order, the selected list options,
     * MODIFIER_DATA_TOKEN, the operation and the optional operation, which setValueOnEntity splits
     * again at the token.
     */
    @Override
    public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
        String html = "";

        String fieldId = getDataFieldId(entity.getKey());
        Collection<T> list;
        List<String> additionOptionValues;
        List<String> optionNames;
        try {
            list = (Collection<T>) getValueFromEntity_ModifierType(entity, fieldName);
            additionOptionValues = getOptionValues(entity, fieldName);
            optionNames = getOptionNames(entity, fieldName);
        } catch (ClassCastException cce) {
            cce.printStackTrace();
            return html + "<div class='problem'>The " + field.getName() + " field was saved in an invalid format, re-save to clear the old value. <a onclick='nullifyField(event, \"" + textToJavascript(fieldId) + "\")'>Click here to nullify field</a></div>";
        }
        List<String> additionOptionNames = optionNames;
        ModifierOperation modifierOperation = null;
        ModifierOperationOptional modifierOperationOptional = null;

        String htmlWithOptions = html + fieldName + ": <br>";
        htmlWithOptions += "<select class='list-field-input' id='" + fieldId + "' name='" + fieldId + "' multiple>";
        if (list != null) {
            for (T listEntry : list) {
                String listEntryStr = listEntry.toString();
                int indexOfValue = -1;
                if (additionOptionValues != null) {
                    indexOfValue = additionOptionValues.indexOf(listEntryStr);
                }
                if (indexOfValue < 0) {
                    htmlWithOptions += "<option value='" + textToHtml(listEntryStr) + "'>" + textToHtml(listEntryStr) + "</option>";
                } else {
                    htmlWithOptions += "<option value='" + textToHtml(additionOptionValues.get(indexOfValue)) + "'>" + textToHtml(additionOptionNames.get(indexOfValue)) + "</option>";
                }
            }
        }
        // A stored name that is no longer a constant is ignored, leaving the select with nothing
        // marked as chosen.
        try {
            Object val = entity.getProperty(fieldName + "|modifierOperation");
            if (val != null) modifierOperation = ModifierOperation.valueOf(val.toString());
        } catch (IllegalArgumentException ignored) {
        }

        try {
            Object val = entity.getProperty(fieldName + "|modifierOperationOptional");
            if (val != null) modifierOperationOptional = ModifierOperationOptional.valueOf(val.toString());
        } catch (IllegalArgumentException ignored) {
        }

        String htmlWithControls = htmlWithOptions + "</select>";
        String listId = textToJavascript(fieldId);
        htmlWithControls += renderNewItemButton(entity.getOwningEntity(), fieldId);
        htmlWithControls += GEFUIComponents.renderButtonListClone(listId);
        htmlWithControls += GEFUIComponents.renderButtonListDelete(listId);
        htmlWithControls += GEFUIComponents.renderButtonListMoveUp(listId);
        htmlWithControls += GEFUIComponents.renderButtonListMoveDown(listId);
        htmlWithControls += "<br>";


        // Unlike renderDataFieldUI there is no placeholder input here; this marker is what divides
        // the posted values.
        htmlWithControls += "<input type='hidden' name='" + fieldId + "' value='" + MODIFIER_DATA_TOKEN + "'/>";
        htmlWithControls += "Operation: <select name='" + fieldId + "'>";
        htmlWithControls += generateSelectOptionHtml("append", "Append new items", modifierOperation);
        htmlWithControls += generateSelectOptionHtml("clear", "Clear old list", modifierOperation);
        htmlWithControls += generateSelectOptionHtml("prepend", "Prepend new items", modifierOperation);
        htmlWithControls += "</select>";

        htmlWithControls += "also: <select name='" + fieldId + "' placeholder='Optional'>";
        // The blank choice posts an empty string, which matches no constant in setValueOnEntity,
        // so the optional operation is saved as null.
        htmlWithControls += "<option value=''></option>";
        htmlWithControls += generateSelectOptionHtml("remove1st", "Remove first item in list", modifierOperationOptional);
        htmlWithControls += generateSelectOptionHtml("removeLast", "Remove last item in list", modifierOperationOptional);
        htmlWithControls += "</select>";

        return htmlWithControls;

    }

    /**
     * Marks the option selected when the enum's name equals value; with a null selectedValue
     * nothing is marked and the browser shows the first option.
     */
    private String generateSelectOptionHtml(String value, String name, Enum selectedValue) {
        boolean selected;
        if (selectedValue != null && selectedValue.toString().equals(value)) {
            selected = true;
        } else {
            selected = false;
        }
        if (selected) {
            return "\t<option value='" + value + "' selected>" + name + "</option>";
        } else {
            return "\t<option value='" + value + "'>" + name + "</option>";
        }
    }

    /**
     * Only the placeholder maps to null; a null value yields a one-element list holding null, and
     * the ArrayList copy makes the result modifiable.
     */
    @Override
    public Object parseValue_ModifierType(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        if (value != null && value.equals(DATA_PLACEHOLDER_TOKEN)) return null;
        return new ArrayList<>(Collections.singletonList(value));
    }

    /**
     * Unlike parseValue, removeAll drops every placeholder, and a post containing nothing else
     * returns an empty list rather than null.
     */
    @Override
    public Object parseValue_ModifierType(SchemaEntity sEntity, String[] value) throws InvalidFieldValueException {
        if (value == null || value.length == 0) return null;
        List<String> list = new ArrayList<>(Arrays.asList(value));
        list.removeAll(Collections.singletonList(DATA_PLACEHOLDER_TOKEN));
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException {
        // Items to add come from the modifier entity; the operations come from its sibling
        // properties.
        List<T> modifierAdditionsList = (List<T>) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);
        ModifierOperation modifierOperation = null;
        ModifierOperationOptional modifierOperationOptional = null;
        // Catching Exception covers a missing property (valueOf(null) throws
        // NullPointerException), a non-String value and an unknown name, all of which leave the
        // operation null.
        try {
            modifierOperation = ModifierOperation.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperation"));
        } catch (Exception ignored) {
        }
        try {
            modifierOperationOptional = ModifierOperationOptional.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperationOptional"));
        } catch (Exception ignored) {
        }

        // The target's list is changed in place when it exists; a missing list starts empty.
        List<T> listToChange = (List<T>) getValueFromEntity(entityToChange, fullFieldName);
        if (listToChange == null) listToChange = new ArrayList<>();

        // Removal runs before addition, so with old [a, b, c], new [x], remove1st and prepend, a
        // is removed first and the result is [x, b, c]; an empty list is left as it is.
        if (modifierOperationOptional == ModifierOperationOptional.remove1st) {
            if (listToChange != null && !listToChange.isEmpty()) listToChange.remove(0);
        } else if (modifierOperationOptional == ModifierOperationOptional.removeLast) {
            if (listToChange != null && !listToChange.isEmpty()) listToChange.remove(listToChange.size() - 1);
        } else if (modifierOperationOptional != null) {
            throw new RuntimeException("Unhandled optional modifier operation: " + modifierOperationOptional);
        }

        if (modifierOperation == ModifierOperation.append || modifierOperation == null) {
            listToChange.addAll(modifierAdditionsList);
        } else if (modifierOperation == ModifierOperation.clear) {
            // clear discards the old list, including any removal just made, so the result is
            // exactly the modifier's items.
            listToChange = new ArrayList<>();
            listToChange.addAll(modifierAdditionsList);
        } else if (modifierOperation == ModifierOperation.prepend) {
            listToChange.addAll(0, modifierAdditionsList);
        } else {
            throw new RuntimeException("Unhandled ModifierOperation: " + modifierOperation);
        }
        // This goes through this class's setValueOnEntity, which also writes both operation
        // properties on the target, as null unless the list contains MODIFIER_DATA_TOKEN.
        setValueOnEntity(entityToChange, fullFieldName, listToChange);
    }

    /**
     * Same result as getOptionValues: one string per entry read under field.getName(), with null
     * entries written as "null".
     */
    public List<String> getOptionValues_ModifierTypeAdditions(PropertyContainerEntityBase dataEntity, String fieldName) {
        Collection<T> list = (Collection<T>) getValueFromEntity(dataEntity, field.getName());
        ArrayList<String> result = new ArrayList<>();
        if (list != null) for (T e : list) {
            if (e == null) result.add("null");
            else result.add(e.toString());
        }
        return result;
    }

    public List<String> getOptionNames_ModifierTypeAdditions(PropertyContainerEntityBase dataEntity, String fieldName) {
        Collection<T> list = (Collection<T>) getValueFromEntity(dataEntity, field.getName());
        ArrayList<String> result = new ArrayList<>();
        if (list != null) for (T e : list) {
            String str = e.toString();
            // Names stop at the modifier marker, so [a, b, MODIFIER_DATA_TOKEN, append] yields [a,
            // b]; Keys are not resolved to labels here.
            if (str.equals(MODIFIER_DATA_TOKEN)) return result;
            result.add(str);
        }
        return result;
    }

    /**
     * Entries before MODIFIER_DATA_TOKEN are stored as the list; entries after it set the two
     * operation properties, and a null value stores a null list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
        ArrayList newList = new ArrayList<>();
        List list = (List) value;
        ModifierOperation modifierOperation = null;
        ModifierOperationOptional modifierOperationOptional = null;
        boolean modifierDataSection = false;

        // Entries after the modifier token hold the operation settings rather than list items
        if (list != null) for (int i = 0; i < list.size(); i++) {
            Object listEntry = list.get(i);
            // The token itself enters the modifier section, so it is never stored as a list item;
            // its own valueOf attempts fail and are ignored.
            if (listEntry.equals(MODIFIER_DATA_TOKEN)) modifierDataSection = true;
            if (!modifierDataSection) {
                newList.add(listEntry);
            }
            // Each entry after the token is tried against both enums; a later match replaces an
            // earlier one, so [a, TOKEN, prepend, removeLast] stores [a] with prepend and
            // removeLast.
            if (modifierDataSection) {
                try {
                    modifierOperation = ModifierOperation.valueOf(listEntry.toString());
                } catch (IllegalArgumentException ignored) {
                }
                try {
                    modifierOperationOptional = ModifierOperationOptional.valueOf(listEntry.toString());
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        else newList = null;

        super.setValueOnEntity(entity, fieldName, newList);

        // Both properties are written on every call, null when no name was posted, so settings
        // from an earlier save do not survive a save that omits them.
        if (modifierOperation != null) {
            entity.setProperty(fieldName + "|modifierOperation", modifierOperation.toString());
        } else {
            entity.setProperty(fieldName + "|modifierOperation", null);
        }

        if (modifierOperationOptional != null) {
            entity.setProperty(fieldName + "|modifierOperationOptional", modifierOperationOptional.toString());
        } else {
            entity.setProperty(fieldName + "|modifierOperationOptional", null);
        }

    }
}
