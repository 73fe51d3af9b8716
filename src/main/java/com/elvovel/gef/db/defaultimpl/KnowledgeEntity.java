/*
 * Backs a character's knowledge record with a cached entity, mapping each GEFKnowledge accessor
 * onto one stored property: experience, its maximum, the owning character, the name, the parent
 * definition and a cached chain of keys. Getters cast whatever is stored, so the writer and the
 * reader must agree on each property's type.
 */
package com.elvovel.gef.db.defaultimpl;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.db.GEFKnowledge;

import java.util.List;

public class KnowledgeEntity extends GEFKnowledge {

    /**
     * Creates a new CachedEntity of kind Knowledge for a record that does not yet exist.
     */
    protected KnowledgeEntity() {
        super(new CachedEntity("Knowledge"));
    }

    public KnowledgeEntity(CachedEntity knowledgeEntity) {
        super(knowledgeEntity);
    }

    /**
     * Starts from a key alone; obtaining or creating the entity is left to the GEFKnowledge
     * constructor.
     */
    public KnowledgeEntity(Key knowledgeKey) {
        super(knowledgeKey);
    }

    @Override
    public Double getExperience() {
        return (Double) entity.getProperty("experience");
    }

    @Override
    public void setExperience(Double value) {
        entity.setProperty("experience", value);
    }

    /**
     * The character key is stored and returned as a plain Object with no cast, so whatever type
     * the caller supplies is kept as is.
     */
    @Override
    public Object getCharacterKey() {
        return entity.getProperty("characterKey");
    }

    @Override
    public void setCharacterKey(Object value) {
        entity.setProperty("characterKey", value);
    }

    @Override
    public Double getMaxExperience() {
        return (Double) entity.getProperty("maxExperience");
    }

    @Override
    public void setMaxExperience(Double value) {
        entity.setProperty("maxExperience", value);
    }

    @Override
    public String getName() {
        return (String) entity.getProperty("name");
    }

    @Override
    public void setName(String value) {
        entity.setProperty("name", value);
    }

    @Override
    public Key getParentKnowledgeDef() {
        return (Key) entity.getProperty("parentKnowledgeDef");
    }

    @Override
    public void setParentKnowledgeDef(Key value) {
        entity.setProperty("parentKnowledgeDef", value);
    }

    @Override
    public List<Key> getKnowledgeChainCache() {
        // The cast is unchecked: element types are not verified here, so a wrong element type only
        // surfaces when a caller reads an element as a Key.
        return (List<Key>) entity.getProperty("knowledgeChainCache");
    }

    @Override
    public void setKnowledgeChainCache(List<Key> value) {
        entity.setProperty("knowledgeChainCache", value);
    }

}
