/*
 * Request carrying a version string, answered with a change log response; getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandGetChangeLogRequest implements ClientCommandRequest<ClientCommandChangeLogResponse> {
    public String version;
    @Override
    public String getType() {
        return null;
    }
}
