/*
 * Response with a message and a list of IdeaData; the no-argument constructor leaves both null,
 * and the other sets them directly.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.IdeaData;

import java.util.List;

public class CommandExperimentResponse {
    public CommandExperimentResponse() {
    }

    public CommandExperimentResponse(String message, List<IdeaData> ideas) {
        this.message = message;
        this.ideas = ideas;
    }

    public String message;
    public List<IdeaData> ideas;
}
