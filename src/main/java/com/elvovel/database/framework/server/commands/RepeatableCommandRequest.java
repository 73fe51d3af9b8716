/*
 * Contract for requests that expose a repetition count through getNumRepetitions.
 */
package com.elvovel.database.framework.server.commands;

public interface RepeatableCommandRequest {
    int getNumRepetitions();
}
