/*
 * Serializable record of one change log entry: a game version, interest, timestamp, type and a
 * list of log lines. It offers getters and a one-line text form.
 */
package com.elvovel.database.framework.shared;

import java.io.Serializable;
import java.util.List;

public class ChangeLogEntry implements Serializable {

    public String gameVersion;

    public String interest;

    public String timestamp;

    public String type;
    public List<String> logItems;
    /**
     * String fields default to empty strings, but logItems stays null, so getLogItems can return
     * null.
     */
    public ChangeLogEntry() {
        gameVersion = "";
        interest = "";
        timestamp = "";
        type = "";
        logItems = null;
    }

    /**
     * Stores the given list reference as is, without a copy.
     */
    public ChangeLogEntry(String gameVersion, String interest, List<String> log, String timestamp, String type) {
        this.gameVersion = gameVersion;
        this.interest = interest;
        this.logItems = log;
        this.timestamp = timestamp;
        this.type = type;
    }

    @Override
    public String toString() {
        // Log items are each wrapped in single quotes and written back to back inside log={...}.
        // For example, items a and b give log={'a''b'}.
        StringBuilder output = new StringBuilder();
        output.append("ChangeLogEntry{")
            .append("gameVersion='").append(gameVersion).append('\'')
            .append("interest='").append(interest).append('\'')
            .append("log={");
        // A null list is written as an empty log={} rather than failing.
        if (logItems != null) {
            for(String logItem : logItems) {
                output.append('\'').append(logItem).append('\'');
            }
        }
        output.append("}");
        output.append("timestamp='").append(timestamp).append('\'')
            .append("type='").append(type).append('\'')
        ;
        return output.toString();
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getInterest() {
        return interest;
    }

    public List<String> getLogItems() {
        return logItems;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }
}
