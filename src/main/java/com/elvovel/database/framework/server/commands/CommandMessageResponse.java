/*
 * Response with one message string, set through the constructor or the public field.
 */
package com.elvovel.database.framework.server.commands;

public class CommandMessageResponse {
    public String message;

    public CommandMessageResponse() {
    }

    public CommandMessageResponse(String message) {
        this.message = message;
    }
}
