/*
 * Shared contract for GEFIdea and GEFKnowledge: a parent knowledge-definition Key, a character key
 * typed Object, and a cached Key list, each with a getter and a setter.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;

import java.util.List;

public interface GEFKnowledgeMember {

    public abstract Key getParentKnowledgeDef();
    public abstract void setParentKnowledgeDef(Key knowledgeDef);

    public abstract Object getCharacterKey();
    public abstract void setCharacterKey(Object characterKey);

    public abstract List<Key> getKnowledgeChainCache();
    public abstract void setKnowledgeChainCache(List<Key> keys);
}
