/*
 * Generic command response carrying one serialized data list.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.json.shared.serialization.SerializedDataList;

public class CommandSimpleCommandResponse {
    public SerializedDataList data;
}
