/*
 * Reply holding a list of change log entries, typed as the response to
 * ClientCommandGetChangeLogRequest.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.database.framework.shared.ChangeLogEntry;

import java.util.List;

public class ClientCommandChangeLogResponse implements ClientCommandResponse{
    public List<ChangeLogEntry> changeLogData;
}
