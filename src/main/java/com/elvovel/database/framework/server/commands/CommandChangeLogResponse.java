/*
 * Response carrying the list of change log entries.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.ChangeLogEntry;

import java.util.List;

public class CommandChangeLogResponse {
    public List<ChangeLogEntry> changeLogData;
}
