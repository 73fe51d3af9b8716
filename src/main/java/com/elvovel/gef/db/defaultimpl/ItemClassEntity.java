/*
 * Exposes an item class record as a knowledge definition by reading and writing named properties
 * on the wrapped cached entity. Each getter casts the stored property to the expected type, so a
 * property saved with another type fails with ClassCastException when it is read.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.GEFKnowledgeDef;

public class ItemClassEntity extends PropertyContainerCachedEntity implements GEFKnowledgeDef {

    public ItemClassEntity(CachedEntity itemClassEntity) {
        super(itemClassEntity);
    }

    @Override
    public Key getParentKnowledgeDefKey() {
        return (Key) entity.getProperty("parentKnowledgeDef");
    }

    @Override
    public void setParentKnowledgeDef(Key parentKnowledgeDef) {
        entity.setProperty("parentKnowledgeDef", parentKnowledgeDef);
    }

    @Override
    public String getDescription() {
        return (String) entity.getProperty("description");
    }

    @Override
    public void setDescription(String value) {
        entity.setProperty("description", value);
    }

    @Override
    public void setMaxExperience(Double maxExperince) {
        entity.setProperty("maxExperience", maxExperince);
    }

    @Override
    public Double getMaxExperience() {
        return (Double) entity.getProperty("maxExperience");
    }

    @Override
    public String getUniqueNameForKnowledgeLeaf() {
        // The leaf name is the key's name part prefixed with "Item Class: ". The prefix keeps item
        // class leaves apart from knowledge class leaves that share a key name.
        return "Item Class: " + entity.getKey().getName();
    }

}
