package com.elvovel.voidspace.shared.commands;

import java.util.List;

/**
 * The failure of a client command as it travels back to the client. causeInfo holds the remote
 * cause chain as text (one entry per throwable) once the exception has been received; until then
 * it is null and the local cause chain is used.
 */
public class ClientCommandException extends Exception {

    private List<String> causeInfo;

    public ClientCommandException(String message) {
        super(message);
    }

    public List<String> getCauseInfo() {
        return causeInfo;
    }

    public void setCauseInfo(List<String> causeInfo) {
        this.causeInfo = causeInfo;
    }
}
