/*
 * User request carrying one skill type, answered with CommandSkillsResponse.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.VoidspaceSkillType;

public class CommandGetSkillsRequest extends CommandUserBaseRequest<CommandSkillsResponse> {
    public VoidspaceSkillType skillType;
}
