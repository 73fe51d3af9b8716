/*
 * Request holding a single version string for a change log lookup.
 */
package com.elvovel.database.framework.server.commands;

public class CommandGetChangeLogRequest {
    public String version;
}
