/*
 * Request carrying a single free-text message string.
 */
package com.elvovel.database.framework.server.commands;

public class CommandMessageRequest {
    public String message;
}
