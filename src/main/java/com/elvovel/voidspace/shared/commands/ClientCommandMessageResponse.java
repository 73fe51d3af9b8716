/*
 * Reply carrying a single text message, used by several request types.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandMessageResponse implements ClientCommandResponse {
    public String message;
}
