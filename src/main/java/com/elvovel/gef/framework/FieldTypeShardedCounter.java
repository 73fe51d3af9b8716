/*
 * Shows and edits a counter that the schema stores outside the entity's own properties. Each
 * counter is addressed by an entity key plus the field name. The editor reads the current value
 * and renders buttons that leave increment, zero and null actions to client-side handlers. Two
 * static helpers read and increment the same counter for code working directly with cached
 * entities.
 */
package com.elvovel.gef.framework;

import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerEmbeddedEntity;
import com.elvovel.gef.PropertyContainerEntityBase;
import com.elvovel.gef.SchemaField;

import javax.servlet.http.HttpServletRequest;

public class FieldTypeShardedCounter extends FieldType {
    public FieldTypeShardedCounter(DBSchema schema, SchemaField field){
        super(schema,field);
    }

    @Override
    public String renderDataFieldUI(HttpServletRequest request, PropertyContainerEntityBase entity, String fullFieldName) throws InvalidFieldValueException {
        // Counters are looked up by the owning entity key, so an embedded container gets an error
        // message instead of the control.
        if (entity instanceof PropertyContainerEmbeddedEntity){
            return field.getName()+": ERROR - ShardedCounter field types are invalid for use on embedded entities.";
        }
        Long counterValue = db.getShardedCounterValue(entity.getOwningEntityKey(),field.getName());
        // An absent counter is shown as "[not set]" rather than as an empty value.
        String strVal = counterValue == null ? null : counterValue.toString();
        if (strVal == null) strVal = "[not set]";

        // Each button carries "entityKey|fieldName" in its ref attribute, which the client-side
        // handler uses to find the counter to change.
        String html = "<span class='field-name' style='float:left;'>"+renderHelpButton()+" "+field.getName()+": </span> <span>"+textToHtml(strVal)+"</span> " +
                "<input type='button' ref='"+entity.getKey()+"|"+field.getName()+"' value='Increment' onclick='shardedCounterIncrement(this)'/>" +
                "<input type='button' ref='"+entity.getKey()+"|"+field.getName()+"' value='Zero Value' onclick='shardedCounterZero(this)'/>" +
                "<input type='button' ref='"+entity.getKey()+"|"+field.getName()+"' value='Null Value' onclick='shardedCounterNullify(this)'/>";

        return html;
    }

    @Override
    String schemaFieldUI_DefaultTextboxPlaceholder() {
        // The five-shard fallback appears here only as hint text; this class does not apply it.
        return "Shard count (blank = 5)";
    }

    @Override
    String schemaFieldUI_DefaultTextboxHint() {
        return "Provide a number of shards this shard counter should use. If this is blank, 5 will be assumed.";
    }

    @Override
    public boolean isCollapsable() {
        return false;
    }

    /**
     * Reads by the cached entity's own key, matching the key that incrementShardedValue writes
     * under for the same field name.
     */
    public static Long getShardedValueFor(DBSchema db, CachedEntity entity, String fieldName){
        return db.getShardedCounterValue(entity.getKey(), fieldName);
    }

    public static void incrementShardedValue(DBSchema db, CachedEntity entity, String fieldName, long value){
        db.incrementShardedCounterValue(db, entity.getKey(), fieldName, value);
    }
}
