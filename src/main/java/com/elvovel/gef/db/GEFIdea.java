/*
 * Abstract idea wrapper over a CachedEntity that joins the GEFKnowledgeMember and Idea contracts.
 * Subclasses supply every property accessor. The only concrete behaviour is getBaseTimeToRunSecs,
 * which is defined in terms of the abstract construction-speed getter.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gefcommon.shared.elements.Idea;

import java.util.Date;

@SuppressWarnings("WeakerAccess")
public abstract class GEFIdea extends PropertyContainerCachedEntity implements GEFKnowledgeMember, Idea {
    public GEFIdea(CachedEntity knowledgeEntity) {
        super(knowledgeEntity);
    }

    public abstract Date getCreatedDate();
    public abstract void setCreatedDate(Date createdDate);

    public abstract String getName();
    public abstract void setName(String name);

    @Override
    public abstract String getDescription();
    public abstract void setDescription(String description);

    public abstract String getIcon();
    public abstract void setIcon(String icon);

    public abstract String getType();
    public abstract void setType(String type);

    public abstract Key getIdeaDef();
    public abstract void setIdeaDef(Key key);

    public abstract Long getPrototypeConstructionSpeed();
    public abstract void setPrototypeConstructionSpeed(Long constructionSpeed);
    /**
     * Returns exactly what getPrototypeConstructionSpeed returns, including null. A subclass that
     * overrides only that getter therefore changes both results.
     */
    public Long getBaseTimeToRunSecs(){return getPrototypeConstructionSpeed();}

    @Override
    public abstract Key getParentKnowledgeDef();
    @Override
    public abstract void setParentKnowledgeDef(Key keyDef);

    /**
     * Only a setter is declared for this flag; any reader must come from a subclass.
     */
    public abstract void setClassUnrelated(boolean classUnrelated);

    public abstract Long getParentCategoryId();
    public abstract void setParentCategoryId(Long id);

    /**
     * Typed Object to match GEFKnowledgeMember, so the stored form of the character key is left to
     * the subclass.
     */
    @Override
    public abstract Object getCharacterKey();
    @Override
    public abstract void setCharacterKey(Object key);

}
