/*
 * Reply to a simple command, carrying its result as a serialized data list.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.json.shared.serialization.SerializedDataList;

public class ClientCommandSimpleCommandResponse implements ClientCommandResponse {
    public SerializedDataList data;
}
