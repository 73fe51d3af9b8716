/*
 * Simulation update response that also names a primary object by its uid.
 */
package com.elvovel.database.framework.server.commands;

public class CommandBuildSuccessResponse extends CommandUpdateSimulationResponse {
    public String primaryObjectUid;
}
