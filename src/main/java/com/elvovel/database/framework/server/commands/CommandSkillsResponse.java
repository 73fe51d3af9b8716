/*
 * Response holding the list of SkillData for a skills request.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.SkillData;

import java.util.List;

public class CommandSkillsResponse {
    public List<SkillData> skillData;
}
