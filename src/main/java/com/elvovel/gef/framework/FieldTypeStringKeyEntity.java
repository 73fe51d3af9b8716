/*
 * Stores a reference to another entity as its key name or id in a string property. The field's
 * default value is configured as "Kind" or "Kind|filter". getKind and getFilter split it, and the
 * kind decides how the string becomes a datastore key. The editor renders a text box and a "New"
 * button for that kind. When configured, it adds an autocomplete list of matching entity names
 * and, for a set value, a link to the referenced entity's data editor page.
 */
package com.elvovel.gef.framework;

import com.google.appengine.api.datastore.EntityNotFoundException;
import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaEntity;
import com.elvovel.gef.SchemaField;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeStringKeyEntity extends FieldType {

    /* Static Work Methods */

    public static Key valueToKey(Object keyIdOrName, String entityKind, DBSchema db){

        // A missing kind is a caller error, but a missing id or name simply means no reference and
        // yields a null key.
        if (entityKind == null) throw new IllegalArgumentException("entityKind cannot be null");

        if (keyIdOrName == null) return null;

        SchemaEntity sEntity = db.getSchemaEntityByName(entityKind);

        // The kind's key mode picks the key form. For a name-mode kind, "42" becomes a named key;
        // otherwise it is parsed as a numeric id 42, and non-numeric text throws
        // NumberFormatException.
        if (sEntity.getKeyMode() == SchemaEntity.KeyMode.Name){
            return KeyFactory.createKey(entityKind, keyIdOrName.toString());
        }

        return KeyFactory.createKey(entityKind, Long.parseLong(keyIdOrName.toString()));
    }



    public FieldTypeStringKeyEntity(DBSchema schema, SchemaField field){
        super(schema,field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase dataEntity, String fullFieldName){
        String result = "";

        String kind = getKind();
        db.getSchemaEntityByName(kind);

        Key key = null;
        // The reference is stored as a String property, so any other stored type fails this cast.
        String val = (String)dataEntity.getProperty(fullFieldName);

        // Rendering stops with an exception when the kind in the field's default value does not
        // name a schema entity.
        SchemaEntity sFieldEntity = db.getSchemaEntityByName(kind);
        if (sFieldEntity == null){throw new InvalidFieldValueException(field, "The schema is not set properly for this field. Set the kind used for this field in the schema before editing entities.");}

        // The text box shows only the key's name; for an id-mode kind getName returns null.
        if (val != null) key = valueToKey(val, kind, db);
        String textValue = null;
        if (key != null){
            textValue = key.getName();
        }
        result += "<span class='field-name'>" + renderHelpButton() + field.getName() + ": </span><input type='text' name='" + getDataFieldId(dataEntity.getKey()) + "' class='textbox_entity' placeholder='An entity key' value='" + textToHtml(textValue) + "'/>";

        if (kind != null && !kind .trim().equals("")) result += " | <input type='button' value='New "+kind+"' onclick='fieldTypeEntity_newEntity(\""+getDataFieldId(dataEntity.getKey())+"\", \""+kind+"\", \""+db.getSchemaEntityByName(kind).getKeyMode()+"\")'/> | ";


        // The autocomplete list is built only when a kind configuration is present.
        if (field.getDefaultValue() != null && !field.getDefaultValue().toString().equals("")) {
            String filter = getFilter();

            db.getSchemaEntityByName(kind);
            // The search returns at most 1000 entities, and options use each key's name.
            List<CachedEntity> list = db.getDataEntitiesBySearchCriteria(DBSchema.getInstance(request), kind, filter, true, 1000);

            ArrayList<String> options = new ArrayList<String>();
            for(CachedEntity e:list){options.add(e.getKey().getName());}
            // Spaces, colons, percent signs and plus signs in the field id become underscores
            // before it is passed as the second argument.
            result += autocompleteBoxOptions("[name='" + getDataFieldId(dataEntity.getKey()) + "']", getDataFieldId(dataEntity.getKey()).replace(" ", "_").replace(":", "_").replace("%", "_").replace("+", "_"), options, null, null);
        }

        /* Entity Writeup */
        if (key != null){
            CachedEntity subEntity;

            try{
                // If the lookup fails, the partial markup is returned with a message and no link.
                subEntity = this.db.getDB().get(key);
            }catch(EntityNotFoundException e){
                return result += "Entity not found.";
            }catch(IllegalArgumentException iae){
                return result += "Bad entity reference: "+iae.getMessage();
            }

            SchemaEntity subSchemaEntity = this.db.getSchemaEntityByName(key.getKind());
            // The link identifies the target by name when the key has one and by numeric id
            // otherwise.
            String part = "entityId="+key.getId();
            if (key.getName() != null){
                part = "entityName="+key.getName();
            }
            // A named entity without a label value is shown by its key name; otherwise
            // String.valueOf of the label is shown, which prints "null" when an id-keyed entity
            // has no label.
            if (subEntity.getProperty(subSchemaEntity.getLabelField()) == null && subEntity.getKey().getName() != null){
                result += " <a href='"+textToHtml("dataeditor.jsp?entityKind="+key.getKind()+"&"+part)+"'>"+textToHtml(subEntity.getKey().getName())+" -></a>";
            }else{
                result += " <a href='"+textToHtml("dataeditor.jsp?entityKind="+key.getKind()+"&"+part)+"'>"+textToHtml(String.valueOf(subEntity.getProperty(subSchemaEntity.getLabelField())))+" -></a>";
            }
        }
        /* End Entity Writeup */

        return result;
    }

    public String getKind(){
        String defaultValue = (String) field.getDefaultValue();

        String kind = null;
        if (defaultValue != null){
            kind = defaultValue;
            if (kind.contains("|")){
                // Only the text before the first "|" counts, so "Item|type=weapon" gives kind
                // "Item" and getFilter returns "type=weapon".
                kind = kind.split("[|]")[0];
            }
        }

        return kind;
    }

    public String getFilter(){
        String config = (String) field.getDefaultValue();

        if (config != null && config.contains("|")){
            // With no "|" in the configuration, the filter is empty.
            return config.split("[|]")[1];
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

}
