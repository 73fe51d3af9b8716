/*
 * Getter-only skill data tied to an idea id, with a base success rate, a base run time in seconds
 * and a GameObject<String>.
 */
package com.elvovel.gefcommon.shared.elements;

public interface Skill {

    Long getId();

    String getName();

    Long getIdeaId();

    Long getParentCategoryId();

    String getIcon();

    String getDescription();

    SkillType getSkillType();

    Double getBaseSuccessRate();
    
    Long getBaseTimeToRunSecs();

    GameObject<String> getGameObject();

}
