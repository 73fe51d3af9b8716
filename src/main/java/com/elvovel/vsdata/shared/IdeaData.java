package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.Idea;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.Date;

/**
 * Wire copy of an Idea, with the game object a prototype of it would become. createdAt is in
 * epoch milliseconds.
 */
public class IdeaData implements Idea {
    public Long id;
    public String name;
    public String description;
    public String icon;
    public Long baseTimeToRunSecs;
    public VoidspaceSkillType skillType;
    public Long parentCategoryId;
    public UPGameObject gameObject;
    public Boolean designOnly;
    public Long createdAt;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Date getCreatedDate() {
        return createdAt == null ? null : new Date(createdAt);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public VoidspaceSkillType getSkillType() {
        return skillType;
    }

    @Override
    public Long getParentCategoryId() {
        return parentCategoryId;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * The wire copy does not carry this flag, so it is unknown (null) here.
     */
    @Override
    public Boolean getClassUnrelated() {
        return null;
    }

    @Override
    public Long getBaseTimeToRunSecs() {
        return baseTimeToRunSecs;
    }

    @Override
    public String toString() {
        return "IdeaData{id=" + id + ", name='" + name + "'}";
    }
}
