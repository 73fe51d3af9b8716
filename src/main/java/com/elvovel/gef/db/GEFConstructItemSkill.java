/*
 * Abstract datastore-backed form of a construct item skill: a cached entity wrapper that also
 * satisfies the shared Skill interface. Subclasses supply the property accessors, which include
 * keys linking to the idea, its definition and the construct. They also supply the comparison and
 * improvement logic, which takes options, the schema and an entity pool.
 */
package com.elvovel.gef.db;

import com.google.appengine.api.datastore.Key;
import com.elvovel.cacheddatastore.CachedEntity;
import com.elvovel.gef.DBSchema;
import com.elvovel.gef.PropertyContainerCachedEntity;
import com.elvovel.gef.db.defaultimpl.ImproveSkillOptions;
import com.elvovel.gefcommon.shared.elements.Skill;

import java.util.Date;
import java.util.Map;

public abstract class GEFConstructItemSkill extends PropertyContainerCachedEntity implements Skill {

    public GEFConstructItemSkill(CachedEntity entity) {
        super(entity);
    }

    public abstract String getName();
    public abstract void setName(String name);
    public abstract void setIcon(String icon);

    public abstract String getType();
    public abstract void setType(String type);

    public abstract Long getParentCategoryId();
    public abstract void setParentCategoryId(Long parentCategoryId);

    /**
     * Typed as Object, so any key form is accepted; GEFCore passes its characterKey argument
     * through unchanged.
     */
    public abstract Object getCharacterKey();
    public abstract void setCharacterKey(Object characterKey);

    public abstract String getDescription();
    public abstract void setDescription(String name);

    public abstract Key getIdea();
    public abstract void setIdea(Key name);

    public abstract Double getSuccessRate();
    public abstract void setSuccessRate(Double name);

    public abstract Long getConstructionSpeed();
    public abstract void setConstructionSpeed(Long name);

    public abstract Date getCreatedDate();
    public abstract void setCreatedDate(Date name);

    public abstract Key getIdeaDef();
    public abstract void setIdeaDef(Key name);

    /**
     * No setter is declared for experience here.
     */
    public abstract Long getExperience();

    public abstract Key getConstruct();
    public abstract void setConstruct(Key name);

    /**
     * Values are kept as strings per user field, while the distributions below are doubles per
     * field name.
     */
    public abstract Map<String, String> getUserFieldValues();
    public abstract void setUserFieldValues(Map<String, String> userFieldValues);

    public abstract Map<String, Double> getUserFieldDistributions();

    public abstract void setUserFieldDistributions(Map<String, Double> userFieldDistributions);


    /**
     * Takes the same options, schema and pool as isBetterThan, plus the parent skill to improve
     * from, and reports through its boolean result.
     */
    public abstract boolean attemptToImproveSkillFrom(GEFConstructItemSkill parentSkill, ImproveSkillOptions options, DBSchema schema, GEFEntityPool entityPool);

    public abstract boolean isBetterThan(GEFConstructItemSkill otherSkill, ImproveSkillOptions options, DBSchema schema, GEFEntityPool entityPool);
}
