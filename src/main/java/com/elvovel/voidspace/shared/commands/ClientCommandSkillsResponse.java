/*
 * Reply holding a list of skill data for the skills request.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.SkillData;

import java.util.List;

public class ClientCommandSkillsResponse implements ClientCommandResponse{
    public List<SkillData> skillData;
}
