/*
 * Reply envelope with a simple command response and an exception slot, both written and read by
 * ClientCommandSerializer.
 */
package com.elvovel.voidspace.shared.commands;

public class ClientCommandResponseWrapper {
    public ClientCommandException exception;
    public ClientCommandSimpleCommandResponse response;
}
