/*
 * Request for skills of one skill type, with a toBuildService flag, answered with a list of skill
 * data; getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.VoidspaceSkillType;

public class ClientCommandGetSkillsRequest implements ClientCommandRequest<ClientCommandSkillsResponse> {
    public VoidspaceSkillType skillType;
    public boolean toBuildService;

    @Override
    public String getType() {
        return null;
    }
}
