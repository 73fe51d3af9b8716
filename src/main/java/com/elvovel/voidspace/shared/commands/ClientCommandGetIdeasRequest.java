/*
 * Request with no fields whose reply is a list of idea data; getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandGetIdeasRequest implements ClientCommandRequest<ClientCommandIdeasResponse> {
    @Override
    public String getType() {
        return null;
    }
}
