/*
 * Getter-only idea data: a Long id, a parent category, a skill type and a base run time in
 * seconds.
 */
package com.elvovel.gefcommon.shared.elements;

import java.util.Date;

public interface Idea {

    Long getId();

    Date getCreatedDate();

    String getName();

    SkillType getSkillType();

    Long getParentCategoryId();

    String getIcon();

    String getDescription();

    Boolean getClassUnrelated();

    Long getBaseTimeToRunSecs();

}
