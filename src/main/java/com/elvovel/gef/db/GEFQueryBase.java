/*
 * Base for query services that wrap a CachedDatastoreService. Raw CachedEntity results pass
 * through the subclass's wrap to become PropertyContainerCachedEntity objects. The concrete
 * lookups here are single-key, multi-key and knowledge-by-name. The domain queries are left
 * abstract.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedDatastoreService;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gefcommon.shared.elements.CharacterInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A base class for GEF queries. Subclasses implement the actual queries.
 */
public abstract class GEFQueryBase {

    protected final CachedDatastoreService ds;

    public GEFQueryBase(CachedDatastoreService datastoreService) {
        this.ds = datastoreService;
    }

    public abstract PropertyContainerCachedEntity wrap(CachedEntity entity);

    @SuppressWarnings("unchecked")
    public <T extends PropertyContainerCachedEntity> List<T> wrap(List<CachedEntity> entities) {
        if (entities == null)
            return null;
        List<T> result = new ArrayList<>();
        for (CachedEntity e : entities) {
            result.add((T) wrap(e));
        }
        return result;
    }

    public PropertyContainerCachedEntity getEntity(Key key) {
        if (key == null)
            return null;
        // A null key returns null without touching the datastore. Otherwise the result of
        // getIfExists goes straight to wrap, so wrap has to accept whatever that call returns for
        // a missing key.
        return wrap(ds.getIfExists(key));
    }

    public List<? extends PropertyContainerCachedEntity> getEntitiesByDSKey(Collection<Key> keys) {
        // The keys are passed to ds.get unchecked, and each returned entity is wrapped in order
        // into a new list.
        List<CachedEntity> entities = ds.get(keys);
        List<PropertyContainerCachedEntity> result = new ArrayList<>();
        for (CachedEntity e : entities) {
            result.add(wrap(e));
        }
        return result;
    }

    public List<? extends PropertyContainerCachedEntity> getEntities(Collection<Key> keys) {
        return getEntitiesByDSKey(keys);
    }

    public GEFKnowledge getKnowledgeByName(CharacterInfo character, String knowledgeName) {
        // Builds the same "characterKey-name" string as GEFKnowledge.createKnowledgeKey but
        // without its null checks. A null character throws NullPointerException here, and a null
        // name yields the suffix "-null".
        String name = character.getKey() + "-" + knowledgeName;
        return getKnowledgeByKeyName(name);
    }

    public abstract long getNextTechniqueNumber(GEFIdea targetIdea);
    public abstract GEFKnowledge getKnowledgeByKeyName(String keyName);
    public abstract List<GEFKnowledge> getKnowledgeFor(CharacterInfo character);
    public abstract List<GEFIdea> getIdeasFor(CharacterInfo character);

    public abstract List<GEFIdeaDef> getAllItemConstructionIdeaDefs();
    public abstract List<Key> getAllItemConstructionIdeaKeys(CharacterInfo character);
    public abstract GEFIdea getIdea(Long id);
    public abstract GEFIdeaDef getIdeaDef(Long id);
    public abstract GEFConstructItemSkill getConstructItemSkill(Long id);
    public abstract List<GEFConstructItemSkill> getConstructItemSkillsFor(CharacterInfo character, String type);
}
