/*
 * Build request whose type string is "buildItem"; it adds no fields to the base request.
 */
package com.elvovel.database.framework.server.commands;

public class CommandBuildForItemSkillRequest extends CommandBuildBaseRequest {
    public static final String TYPE = "buildItem";

    @Override
    public String getType() {
        return TYPE;
    }
}
