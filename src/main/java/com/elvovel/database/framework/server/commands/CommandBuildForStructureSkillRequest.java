/*
 * Build request typed "buildStructure" that adds a marker string to the base fields.
 */
package com.elvovel.database.framework.server.commands;

public class CommandBuildForStructureSkillRequest extends CommandBuildBaseRequest {
    public static final String TYPE = "buildStructure";
    public String marker;

    @Override
    public String getType() {
        return TYPE;
    }
}
