package com.elvovel.voidspace.shared.commands;

import com.elvovel.database.framework.shared.CommandException;

/**
 * The failure of a client command as it travels back to the client. causeInfo holds the remote
 * cause chain as text (one entry per throwable) once the exception has been received; until then
 * it is null and the local cause chain is used.
 */
public class ClientCommandException extends CommandException {

    public ClientCommandException(String message) {
        super(message);
    }
}
