/*
 * Request carrying a plain text message, answered with a message response; getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandSimpleRequest implements ClientCommandRequest<ClientCommandMessageResponse> {
    public String message;

    @Override
    public String getType() {
        return null;
    }
}
