package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.Skill;
import com.elvovel.vsdata.shared.objects.UPGameObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wire copy of a Skill, with the game object the skill constructs.
 */
public class SkillData implements Skill {
    /**
     * Learned skills are named "&lt;character&gt;'s &lt;skill name&gt; technique #&lt;n&gt;".
     */
    private static final Pattern TECHNIQUE_NAME = Pattern.compile("^.*?'s (.*) technique #\\d+$");

    public Long id;
    public Long ideaId;
    public String name;
    public String description;
    public String icon;
    public Long baseTimeToRunSecs;
    public Double baseSuccessRate;
    public UPGameObject gameObject;
    public VoidspaceSkillType skillType;
    public Long parentCategoryId;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getIdeaId() {
        return ideaId;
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

    @Override
    public VoidspaceSkillType getSkillType() {
        return skillType;
    }

    @Override
    public Double getBaseSuccessRate() {
        return baseSuccessRate;
    }

    @Override
    public Long getBaseTimeToRunSecs() {
        return baseTimeToRunSecs;
    }

    @Override
    public UPGameObject getGameObject() {
        return gameObject;
    }

    /**
     * The skill's own name without the character and technique number, e.g. "Create Crude Solar
     * Array" for "Ann's Create Crude Solar Array technique #2"; other names are returned whole.
     */
    public String getShortName() {
        if (name == null)
            return null;
        Matcher matcher = TECHNIQUE_NAME.matcher(name);
        return matcher.matches() ? matcher.group(1) : name;
    }

    @Override
    public String toString() {
        return "SkillData{id=" + id + ", name='" + name + "', skillType=" + skillType + "}";
    }
}
