/*
 * Response holding the list of IdeaData for an ideas request.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.IdeaData;

import java.util.List;

public class CommandIdeasResponse {
    public List<IdeaData> ideaData;
}
