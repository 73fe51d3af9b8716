/*
 * Enum of the two command operations, schedule and execute.
 */
package com.elvovel.database.framework.server.commands;

public enum CommandOperation {
    SCHEDULE,
    EXECUTE;
}
