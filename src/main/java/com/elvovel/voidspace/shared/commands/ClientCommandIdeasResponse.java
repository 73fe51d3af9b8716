/*
 * Reply holding a list of idea data for the ideas request.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.IdeaData;

import java.util.List;

public class ClientCommandIdeasResponse implements ClientCommandResponse{
    public List<IdeaData> ideaData;
}
