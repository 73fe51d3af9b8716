/*
 * Build request whose type string is "prototype", with no fields of its own.
 */
package com.elvovel.database.framework.server.commands;

public class CommandBuildPrototypeForIdeaRequest extends CommandBuildBaseRequest {
    public static final String TYPE = "prototype";

    @Override
    public String getType() {
        return TYPE;
    }
}
