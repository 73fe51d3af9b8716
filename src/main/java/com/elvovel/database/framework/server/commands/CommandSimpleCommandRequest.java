/*
 * Generic command request: a serialized data list, the user's info, and a flag recording whether a
 * client sent it.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.UserInfo;
import com.elvovel.json.shared.serialization.SerializedDataList;

public class CommandSimpleCommandRequest {
    public boolean sentByClient;
    public SerializedDataList data;
    public UserInfo userInfo;
}
