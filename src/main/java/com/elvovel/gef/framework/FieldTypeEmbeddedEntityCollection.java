/*
 * Handles a field holding a flat list of embedded entities, wrapping each raw embedded entity in a
 * container that knows its parent, kind and position path. Reads go through getValueFromEntity and
 * convertToContainedList, and the editor's option lists are built from that result in the same
 * order, display names in one list and key strings in the other. setValueOnEntity takes a list of
 * key strings and uses it to reorder or drop stored items, never to add new ones. Modifier-type
 * entities edit a target list by optionally trimming one end, then appending, prepending or
 * replacing with the modifier's own items.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EmbeddedEntity;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEmbeddedEntityCollection extends FieldTypeCollectionBase<EmbeddedEntity> {

    public FieldTypeEmbeddedEntityCollection(DBSchema db, SchemaField field) {
        super(db, field);
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    /**
     * Display name comes from label resolution when the label field is set, otherwise the key
     * string; the entity's kind has to be in the schema for the label field lookup.
     */
    private String getEmbeddedEntityName(PropertyContainerEmbeddedEntity entity) {
        SchemaEntity schemaEntity = db.getSchemaEntityByName(entity.getKind());
        String dataEntityName = "(not set)";
        if (entity.getProperty(schemaEntity.getLabelField()) != null) {
            dataEntityName = GEFUtils.resolveLabel(db, entity.getWrappedEmbeddedEntity(), 2);
        } else if (entity instanceof PropertyContainerEmbeddedEntity) {
            dataEntityName = entity.getKey().toString();
        } else if (entity.getOwningEntityKey().getName() != null)
            dataEntityName = entity.getOwningEntityKey().getName();
        return dataEntityName;
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
        // Adds a double-click handler on the element named by the field id that passes that
        // element's value to the page's openEntity function.
        String html = super.renderDataFieldUI(request, entity, fullFieldName);
        html += "<script type='text/javascript'>\n";
        html += "$(\"[name='" + getDataFieldId(entity.getKey()) + "']\").dblclick(function(e){\n\tvar value = $(e.target).val();\n\topenEntity(value);});";
        html += "</script>\n";
        return html;
    }

    @Override
    public List<String> getOptionNames(PropertyContainerEntityBase dataEntity, String fieldName) {
        // Names come out in the same order as getOptionValues, so index i of both lists describes
        // the same item.
        Collection<PropertyContainerEmbeddedEntity> list = (Collection<PropertyContainerEmbeddedEntity>) getValueFromEntity(dataEntity, fieldName);
        ArrayList<String> result = new ArrayList<String>();
        if (list != null) {
            for (PropertyContainerEmbeddedEntity entity : list) {
                result.add(getEmbeddedEntityName(entity));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    protected List<PropertyContainerEmbeddedEntity> convertToContainedList(PropertyContainerEntityBase entity, String fieldName, Collection<EmbeddedEntity> list) {
        // Null input and an empty list both return null, because the result list is created only
        // when the first element arrives.
        List<PropertyContainerEmbeddedEntity> result = null;
        if (list != null) {
            int i = 0;
            for (EmbeddedEntity e : list) {
                if (result == null)
                    result = new ArrayList<PropertyContainerEmbeddedEntity>();
                // The kind is resolved for each element; a field with no resolvable kind fails on
                // the first element, and the message then shows the kind as null.
                String kind = GEFUtils.getKindFor(db, entity, fieldName);
                if (kind == null)
                    throw new IllegalStateException("Invalid field configuration. The kind '" + kind + "' doesn't exist for the '" + entity.getKind() + "." + fieldName + "' field.");
                // Path example: parent key string 'K' and field 'items' give the second element
                // 'K@items[1]', which is parsed into the container's embedded path.
                result.add(new PropertyContainerEmbeddedEntity(entity.getOwningEntity(), e, kind, PropertyContainerEmbeddedEntity.parseEmbeddedFieldNamePathFromKeyString(entity.getKey().toString() + "@" + fieldName + "[" + i + "]")));
                i++;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValueFromEntity(PropertyContainerEntityBase entity, String fieldName) {
        Collection<EmbeddedEntity> list = (Collection<EmbeddedEntity>) entity.getProperty(fieldName);
        return convertToContainedList(entity, fieldName, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getOptionValues(PropertyContainerEntityBase parentEntity, String fieldName) {
        Collection<PropertyContainerEmbeddedEntity> collectionList = (Collection<PropertyContainerEmbeddedEntity>) getValueFromEntity(parentEntity, fieldName);
        ArrayList<String> result = new ArrayList<String>();
        if (collectionList != null) {
            for (PropertyContainerEmbeddedEntity e : collectionList) {
                result.add(e.getKey().toString());
            }
        }
        return result;
    }

    @Override
    public String renderNewItemButton(CachedEntity owningEntity, String fieldId) {
        // The button passes the escaped field id to the page's embeddedEntityCollection_add
        // function.
        return "<input type='button' value='New Item' onclick='embeddedEntityCollection_add(event, \"" + textToJavascript(fieldId) + "\")'/>";
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "EntityKind";
    }

    /**
     * Expects a List<String> of key strings
     */
    @Override
    public void setValueOnEntity(PropertyContainerEntityBase entity, String fieldName, Object value) {
        // The stored list is read before the superclass call, so the rebuild below works from the
        // entities present on entry.
        Collection<EmbeddedEntity> rawList = (Collection<EmbeddedEntity>) entity.getProperty(fieldName);
        super.setValueOnEntity(entity, fieldName, value);
        List<String> keyStrings = (List<String>) value;
        // Null clears the property entirely.
        if (value == null) {
            entity.setProperty(fieldName, null);
            return;
        }

        // First, create the list of all the embedded entities
        List<PropertyContainerEmbeddedEntity> list = convertToContainedList(entity, fieldName, rawList);

        // Now make a map so we can optimize things
        Map<String, PropertyContainerEmbeddedEntity> map = new LinkedHashMap<String, PropertyContainerEmbeddedEntity>();
        if (list != null) {
            for (PropertyContainerEmbeddedEntity e : list) {
                map.put(e.getKey().toString(), e);
            }
        }

        // Now just iterate over the list of key strings provided to us,
        // reordering them along the way
        List<EmbeddedEntity> finalList = new ArrayList<EmbeddedEntity>();
        // Only keys already stored survive, in the given order: stored A, B, C with input C, A, Z
        // becomes C, A. Items left out are removed, and a key given twice is added twice.
        for (String keyString : keyStrings) {

            if (!map.containsKey(keyString))
                continue;

            finalList.add((EmbeddedEntity) map.get(keyString).getUnwrappedEntity());
        }

        // OK! Now we just set the list...
        entity.setProperty(fieldName, finalList);
    }

    @Override
    public boolean supportsModifierType() {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void performModifierTypeOperation(PropertyContainerEntityBase modifierEntity, PropertyContainerEntityBase entityToChange, String fullFieldName) throws InvalidFieldValueException {

        // The modifier's items are unwrapped to raw embedded entities so they can sit directly in
        // the target's stored list.
        List modifierAdditionsList = (List) getValueFromEntity_ModifierType(modifierEntity, fullFieldName);

        // Unwrap everything so the raw embedded entities can be put into the list.
        modifierAdditionsList = PropertyContainerEmbeddedEntity.unwrapList(modifierAdditionsList);

        ModifierOperation modifierOperation = null;
        ModifierOperationOptional modifierOperationOptional = null;
        // Both operations are read as enum constant names; a missing property or unknown name
        // leaves the operation null.
        try {
            modifierOperation = ModifierOperation.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperation"));
        } catch (Exception e) {
            // Doesn't matter, the variable just stays null then.
        }
        try {
            modifierOperationOptional = ModifierOperationOptional.valueOf((String) modifierEntity.getProperty(fullFieldName + "|modifierOperationOptional"));
        } catch (Exception e) {
            // Doesn't matter, the variable just stays null then.
        }

        List<EmbeddedEntity> listToChange = (List<EmbeddedEntity>) entityToChange.getProperty(fullFieldName);
        // A target without the property starts from an empty list.
        if (listToChange == null)
            listToChange = new ArrayList<EmbeddedEntity>();

        // The optional trim runs first and removes one element from the front or back when there
        // is one; any other optional value throws.
        if (modifierOperationOptional == ModifierOperationOptional.remove1st) {
            if (listToChange != null && !listToChange.isEmpty())
                listToChange.remove(0);
        } else if (modifierOperationOptional == ModifierOperationOptional.removeLast) {
            if (listToChange != null && !listToChange.isEmpty())
                listToChange.remove(listToChange.size() - 1);
        } else if (modifierOperationOptional != null) {
            throw new RuntimeException("Unhandled optional modifier operation: " + modifierOperationOptional);
        }

        // A null operation behaves like append. Example: target A, B, C with removeLast and
        // prepend of X ends as X, A, B.
        if (modifierOperation == ModifierOperation.append || modifierOperation == null) {
            if (modifierAdditionsList != null)
                listToChange.addAll(modifierAdditionsList);
        } else if (modifierOperation == ModifierOperation.clear) {
            // Clear builds a new list from only the modifier's items, so any trim above has no
            // effect on the result.
            listToChange = new ArrayList<EmbeddedEntity>();
            if (modifierAdditionsList != null)
                listToChange.addAll(modifierAdditionsList);
        } else if (modifierOperation == ModifierOperation.prepend) {
            if (modifierAdditionsList != null)
                listToChange.addAll(0, modifierAdditionsList);
        } else {
            throw new RuntimeException("Unhandled ModifierOperation: " + modifierOperation);
        }

        // Written back even when the list was changed in place, so a newly created list is stored
        // too.
        entityToChange.setProperty(fullFieldName, listToChange);
    }

    @Override
    public String renderDataFieldUI_ModifierType(HttpServletRequest request, PropertyContainerEntityBase entity, String fieldName) throws InvalidFieldValueException {
        String html = super.renderDataFieldUI_ModifierType(request, entity, fieldName);
        html += "<script type='text/javascript'>\n";
        // Same double-click handler as the normal editor, but bound to a select element with the
        // field id.
        html += "$(\"select[name='" + getDataFieldId(entity.getKey()) + "']\").dblclick(function(e){\n\tvar value = $(e.target).val();\n\topenEntity(value);});";
        html += "</script>\n";
        return html;
    }

}
