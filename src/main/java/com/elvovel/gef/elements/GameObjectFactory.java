/*
 * Declares how game objects keyed by K are built from tags, and how an entity's knowledge leaf
 * name is formed.
 */
package com.elvovel.gef.elements;

import com.elvovel.gef.db.GEFEntity;
import com.elvovel.gefcommon.shared.elements.GameObject;

import java.util.Collection;

public interface GameObjectFactory<K> {
    GameObject<K> createGameObject(Collection<String> tags);

    String getUniqueNameForKnowledgeLeaf(GEFEntity entity);
}
