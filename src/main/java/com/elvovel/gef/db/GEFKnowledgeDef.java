/*
 * Contract for a knowledge definition: a parent definition Key, a leaf unique name, a description,
 * a maximum experience and a GEFKey identity.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.gef.GEFKey;

public interface GEFKnowledgeDef {

    /**
     * The getter is named getParentKnowledgeDefKey while the setter is setParentKnowledgeDef.
     */
    public abstract Key getParentKnowledgeDefKey();

    public abstract void setParentKnowledgeDef(Key parent);

    public abstract String getUniqueNameForKnowledgeLeaf();

    public abstract String getDescription();

    public abstract void setDescription(String str);

    public abstract Double getMaxExperience();

    public abstract void setMaxExperience(Double value);

    public GEFKey getKey();
}
