/*
 * Holds serialized response data and an exception; hasError is true exactly when the exception
 * field is non-null, whatever the data holds.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.json.shared.serialization.SerializedDataList;

public class CommandResponseWrapper {
    public SerializedDataList responseData;
    public CommandException exception;

    public boolean hasError() {
        return exception != null;
    }
}
