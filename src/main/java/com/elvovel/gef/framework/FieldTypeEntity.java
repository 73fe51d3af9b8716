/*
 * Handles a field whose value refers to another stored entity by key. The field's default value
 * doubles as configuration of the form 'Kind|filter': getKind and getFilter split it, the editor
 * uses the kind for a 'New' button and both parts to fill an autocomplete box, and parseValue
 * strips the label suffix those autocomplete options carry before converting the text to a key. As
 * a drillable field it resolves the referenced entity, and cloning copies that entity and repoints
 * the cloned parent's field at the copy.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.GEFUtils;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeEntity extends FieldType implements Drillable {

    public FieldTypeEntity(DBSchema db, SchemaField field) {
        super(db, field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName) {
        String result = "";
        String kind = getKind();
        Key key = null;
        // The stored value may be a Key or a bare Long id; a Long becomes a key of the configured
        // kind only when that kind exists in the schema.
        Object val = dataEntity.getProperty(fullFieldName);
        if (val instanceof Key)
            key = (Key) dataEntity.getProperty(fullFieldName);
        else if ((val instanceof Long) && db.getSchemaEntityByName(kind) != null)
            key = KeyFactory.createKey(kind, (Long) val);

        String textValue = null;
        if (dataEntity.getProperty(fullFieldName) != null)
            textValue = dataEntity.getProperty(fullFieldName).toString();
        result += "<span class='field-name'>" + renderHelpButton() + field.getName() + ": </span>" +
                "<input type='text' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_entity' placeholder='An entity key' value='" + textToHtml(textValue) + "'/>";
        // A non-blank kind adds a button passing the field id, kind and the kind's key mode to the
        // page's fieldTypeEntity_newEntity function.
        if (kind != null && !kind.trim().equals(""))
            result += " | " +
                    "<input type='button' value='New " + kind + "' onclick='fieldTypeEntity_newEntity(\"" + getDataFieldId(dataEntity.getKey()) + "\", \"" + kind + "\", \"" + db.getSchemaEntityByName(kind).getKeyMode() + "\")'/>" +
                    " | ";
        if (field.getDefaultValue() != null && !field.getDefaultValue().toString().equals("")) {
            String filter = getFilter();
            SchemaEntity fieldsSEntity = db.getSchemaEntityByName(kind);
            // With any configuration set, up to 1000 entities of the kind matching the filter are
            // loaded, each becoming an option 'key: label' for the autocomplete box.
            List<CachedEntity> list = db.getDataEntitiesBySearchCriteria(DBSchema.getInstance(request), kind, filter, true, 1000);
            ArrayList<String> options = new ArrayList<String>();
            for (CachedEntity e : list) {
                options.add(e.getKey().toString() + ": " + e.getProperty(fieldsSEntity.getLabelField()));
            }
            // The second argument is the field id with spaces, colons, percent signs and plus
            // signs replaced by underscores.
            result += autocompleteBoxOptions(
                    "[name='" + getDataFieldId(dataEntity.getKey()) + "']",
                    getDataFieldId(dataEntity.getKey()).replace(" ", "_").replace(":", "_").replace("%", "_").replace("+", "_"),
                    options, null, null);
        }

        if (key != null) {
            CachedEntity subEntity;
            try {
                // The link is added only when the referenced entity loads; a missing entity or
                // rejected key ends the output with a message instead.
                subEntity = db.getDB().get(key);
            } catch (EntityNotFoundException e) {
                return result + "Entity not found.";
            } catch (IllegalArgumentException iae) {
                return result + "Bad entity reference: " + iae.getMessage();
            }
            SchemaEntity subSchemaEntity = db.getSchemaEntityByName(key.getKind());
            String part = "entityId=" + key.getId();
            // A named key links by entityName, otherwise by entityId.
            if (key.getName() != null)
                part = "entityName=" + key.getName();
            // Link text is the key name when the entity has no label value but a named key;
            // otherwise the label value, which renders as 'null' when unset.
            if (subEntity.getProperty(subSchemaEntity.getLabelField()) == null && subEntity.getKey().getName() != null)
                result += " <a href='dataeditor.jsp?entityKind=" + textToHtml(key.getKind()) + "&" + textToHtml(part) + "'>" + textToHtml(subEntity.getKey().getName()) + " -></a>";
            else
                result += " <a href='dataeditor.jsp?entityKind=" + textToHtml(key.getKind()) + "&" + textToHtml(part) + "'>" + textToHtml(String.valueOf(subEntity.getProperty(subSchemaEntity.getLabelField()))) + " -></a>";
        }
        return result;
    }

    public String getKind() {
        String defaultValue = (String) field.getDefaultValue();
        String kind = null;
        if (defaultValue != null) {
            kind = defaultValue;
            // Only the part before the first '|' is the kind, so 'Item|abc' gives 'Item'; null
            // configuration gives null.
            if (kind.contains("|")) {
                kind = kind.split("[|]")[0];
            }
        }
        return kind;
    }

    public String getFilter() {
        String config = (String) field.getDefaultValue();
        if (config != null && config.contains("|")) {
            // The filter is the text between the first and second '|', so 'Item|abc' gives 'abc';
            // without a '|' the filter is empty.
            String filter = config.split("[|]")[1];
            return filter;
        }
        return "";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        return "EntityKind[|filter]";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return super.schemaFieldUI_DefaultTextboxHint();
    }

    @Override
    public Object parseValue(SchemaEntity sEntity, String value) throws InvalidFieldValueException {
        // Values may carry a "): label" suffix from the autocomplete options. This gets rid of it.
        String s= null;
        // Example: 'K(5): Sword' splits on '):' to 'K(5', and the closing parenthesis is put back
        // to give 'K(5)'. Text without '):' is converted as is.
        if (value != null && value.contains("):")) {
            String[] split = value.split("\\):");
            s = split[0] + ")";
        } else {
            s= value;
        }
        return GEFUtils.convertStringToKey(db, s);
    }

    @Override
    public List<PropertyContainerEntityBase> getDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase parent, String fieldName) throws IllegalStateException {
        Key dataEntityKey = (Key) parent.getProperty(fieldName);
        // Returns null, not an empty list, when the referenced entity does not exist; otherwise a
        // one-element list wrapping it.
        CachedEntity dataEntityCE = db.getDB(request).getIfExists(dataEntityKey);
        if (dataEntityCE == null)
            return null;
        String kind = dataEntityCE.getKind();
        PropertyContainerEntityBase dataEntity = new PropertyContainerCachedEntity(dataEntityCE);
        return Collections.singletonList(dataEntity);
    }

    @Override
    public List<PropertyContainerEntityBase> cloneDrillableEntities(HttpServletRequest request, PropertyContainerEntityBase alreadyClonedParent, String fieldName) throws IllegalStateException {
        // We're going to clone this thing
        List<PropertyContainerEntityBase> drillableEntities = getDrillableEntities(request, alreadyClonedParent, fieldName);
        if (drillableEntities == null)
            return null; // the field refers to no existing entity, so there is nothing to clone
        PropertyContainerEntityBase entityToClone = drillableEntities.get(0);
        // The referenced entity is duplicated and the already-cloned parent's field is pointed at
        // the copy's key, so the clone refers to its own copy rather than the original's target.
        PropertyContainerCachedEntity clonedEntity = new PropertyContainerCachedEntity(db.cloneDataEntity(entityToClone.getOwningEntity()));
        setValueOnEntity(alreadyClonedParent, fieldName, clonedEntity.getEntityKey());
        return Collections.singletonList((PropertyContainerEntityBase) clonedEntity);
    }

}
