/*
 * Common base for containers that stand for datastore entities, either top-level or embedded,
 * adding key, kind and owner access. The static helpers save or delete by mapping each container
 * to the top-level CachedEntity that is actually stored: an embedded entity is saved by putting
 * its owner, and deleted by clearing its field on the parent and putting the owner again.
 * getKindFor reads a reference field's kind from the schema.
 */
package com.elvovel.gef;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class PropertyContainerEntityBase extends PropertyContainerBase {

    public static void putEntities(CachedDatastoreService ds, PropertyContainerEntityBase... entities){
        putEntities(ds, Arrays.asList(entities));
    }

    public static void putEntities(CachedDatastoreService ds, Collection<? extends PropertyContainerEntityBase> entities){
        // A set, so the same owner object reached through several embedded containers is added
        // once; any other container type throws before anything is put.
        Set<CachedEntity> list = new HashSet<>();
        for(PropertyContainerEntityBase entity : entities){
            if(entity instanceof PropertyContainerCachedEntity){
                list.add(((PropertyContainerCachedEntity)entity).entity);
            } else if(entity instanceof PropertyContainerEmbeddedEntity){
                list.add(((PropertyContainerEmbeddedEntity)entity).owningEntity);
            } else {
                throw new RuntimeException("Unhandled property container type.");
            }
        }
        ds.put(list);
    }

    public static void deleteEntities(CachedDatastoreService ds, DBSchema schema, GEFKey... entityKeys){
        deleteEntities(ds, schema, Arrays.asList(entityKeys));
    }

    public static void deleteEntities(CachedDatastoreService ds, DBSchema schema, Collection<GEFKey> entityKeys){

        Map<Key, CachedEntity> entitiesToPut = null;
        Set<Key> entitiesToDelete = null;

        // For an embedded key, the container is loaded, its parent is fetched with the same owner,
        // and the field named by the last path segment (index stripped) is set to null there;
        // owners are collected by key so each is put once. For a top-level key, only the owner's
        // key is collected, and a resolved container with no owning entity is skipped.
        for(GEFKey gefKey : entityKeys){
            if(gefKey.isEmbeddedEntity()){
                PropertyContainerEmbeddedEntity eeContainer = (PropertyContainerEmbeddedEntity) gefKey.getEntity(schema);
                String fieldName = eeContainer.getEntityDataFieldName();
                if(entitiesToPut == null)
                    entitiesToPut = new HashMap<>();
                final PropertyContainerEntityBase embeddedEntityToEdit = eeContainer.getParentGEFKey(schema).getEntity(schema, eeContainer.owningEntity);
                embeddedEntityToEdit.setProperty(fieldName, null);
                entitiesToPut.put(embeddedEntityToEdit.getOwningEntity().getKey(), embeddedEntityToEdit.getOwningEntity());
            } else {
                CachedEntity entity = gefKey.getEntity(schema).getOwningEntity();
                if(entity == null)
                    continue;

                if(entitiesToDelete == null)
                    entitiesToDelete = new HashSet<>();
                entitiesToDelete.add(entity.getKey());
            }
        }

        if(entitiesToDelete != null && entitiesToPut != null){
            // Remove any entities to be deleted from entities to put
            // the delete call will execute after the entity put call
            // so if we have any entities queued for putting which are also
            // slated for deletion then we need to remove them.
            for(Key entityKey : entitiesToDelete)
                entitiesToPut.remove(entityKey);
        }
        
        if(entitiesToPut != null)
            ds.put(entitiesToPut.values());
        if(entitiesToDelete != null)
            ds.delete(entitiesToDelete);
    }

    public SchemaEntity getSchemaEntity(DBSchema schema){
        return schema.getSchemaEntityByName(getKind());
    }

    /**
     *
     * @param db
     * @param fieldName
     * @return returns the schema kind for the provided field for this
     * entity container (cached or embedded).
     */
    public String getKindFor(DBSchema db, String fieldName){
        System.out.println();
        
        String kind = getKind();
        SchemaEntity sEntity = db.getSchemaEntityByName(kind);
        if(sEntity == null)
            throw new IllegalStateException("The '"+kind+"' kind is not in the schema.");
        SchemaField sField = sEntity.getFieldByName(fieldName);
        // The field's schema default value holds the referenced kind. A value containing "|", e.g.
        // "Item|Weapon", lists several kinds and is returned as is; otherwise the kind is returned
        // only if the schema knows it, and null otherwise.
        String fieldKind = (String) sField.getDefaultValue();
        if(fieldKind != null && fieldKind.contains("|")){
            return fieldKind;
        } else {
            SchemaEntity fieldSEntity = db.getSchemaEntityByName(fieldKind);
            if(fieldSEntity == null){
                return null;
            } else {
                return fieldKind;
            }
        }
    }

    abstract public GEFKey getKey();
    abstract public String getKind();

    abstract public Key getOwningEntityKey();
    abstract public CachedEntity getOwningEntity();
    abstract public void setUnindexedPropertyManually(String fieldName, Object value);
    abstract public void setPropertyManually(String fieldName, Object value);
    abstract public Object getUnwrappedEntity();

    @Override
    abstract public Map<String, Object> getProperties();

    @Override
    public String toString(){
        return getKey().toString();
    }

}
