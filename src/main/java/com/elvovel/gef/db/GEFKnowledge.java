/*
 * Abstract knowledge record for a character, wrapping a CachedEntity and implementing
 * GEFKnowledgeMember. It can be built around an existing entity or a fresh entity created from a
 * Key. The static createKnowledgeKey fixes the datastore key format, and
 * GEFQueryBase.getKnowledgeByName composes the same key-name string. All the property accessors
 * are left to subclasses.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.google.appengine.api.datastore.KeyFactory;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gefcommon.shared.elements.CharacterInfo;

import java.util.List;

public abstract class GEFKnowledge extends PropertyContainerCachedEntity implements GEFKnowledgeMember {

    public GEFKnowledge(CachedEntity knowledgeEntity) {
        super(knowledgeEntity);
    }

    /**
     * Wraps a new CachedEntity created for the given Key.
     */
    public GEFKnowledge(Key key) {
        super(new CachedEntity(key));
    }

    /**
     * Checks the name before the character, so a call with both null reports the name message. The
     * key name is the character key's string form, a hyphen, then the unique name, under kind
     * "Knowledge". For example, a character key rendering as "42" with the name "Smithing" gives
     * the key name "42-Smithing". GEFQueryBase.getKnowledgeByName must keep the same format to
     * find these entities.
     */
    public static Key createKnowledgeKey(CharacterInfo character, String knowledgeUniqueName) {
        if (knowledgeUniqueName == null)
            throw new IllegalArgumentException("KnowledgeUniqueName cannot be null.");
        if (character == null)
            throw new IllegalArgumentException("Character cannot be null.");

        String keyName = character.getKey() + "-" + knowledgeUniqueName;
        return KeyFactory.createKey("Knowledge", keyName);
    }

    public abstract String getName();

    public abstract void setName(String name);

    public abstract Double getExperience();

    public abstract void setExperience(Double experience);

    public abstract Double getMaxExperience();

    public abstract void setMaxExperience(Double maxExperience);

    @Override
    public abstract Key getParentKnowledgeDef();

    @Override
    public abstract void setParentKnowledgeDef(Key keyDef);

    @Override
    public abstract Object getCharacterKey();

    @Override
    public abstract void setCharacterKey(Object key);

    @Override
    public abstract List<Key> getKnowledgeChainCache();

    @Override
    public abstract void setKnowledgeChainCache(List<Key> knowledgeChainCache);
}
