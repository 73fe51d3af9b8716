/*
 * Reply to an experiment request, holding a list of idea data and a text message.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.vsdata.shared.IdeaData;

import java.util.List;

public class ClientCommandExperimentResponse implements ClientCommandResponse {
    public List<IdeaData> ideas;
    public String message;
}
