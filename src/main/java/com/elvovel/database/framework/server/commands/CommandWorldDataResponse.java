/*
 * Response payload that carries a list of ServerCellData entries.
 */
package com.elvovel.database.framework.server.commands;

import java.util.List;

public class CommandWorldDataResponse {
    public List<ServerCellData> serverCellData;
}
