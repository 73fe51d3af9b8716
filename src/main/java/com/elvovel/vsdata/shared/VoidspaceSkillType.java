package com.elvovel.vsdata.shared;

import com.elvovel.gefcommon.shared.elements.SkillType;

/**
 * Skill types as the database names them. ItemOrStructure is a query value that takes both kinds.
 */
public enum VoidspaceSkillType implements SkillType {
    Item,
    Structure,
    ItemOrStructure
}
