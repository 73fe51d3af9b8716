/*
 * Carries one FOWCell with the two long coordinates of its super cell; the empty constructor
 * leaves the coordinates at zero and the cell null.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.FOWCell;

public class CommandFOWNewCellRequest {
    public long superCellX;
    public long superCellY;
    public FOWCell fowCell;

    public CommandFOWNewCellRequest() {

    }

    public CommandFOWNewCellRequest(long superCellX, long superCellY, FOWCell fowCell) {
        this.superCellX = superCellX;
        this.superCellY = superCellY;
        this.fowCell = fowCell;
    }
}
