/*
 * Generic request that names a command and carries its arguments as a serialized data list; it is
 * answered with a ClientCommandSimpleCommandResponse and getType returns null.
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.json.shared.serialization.SerializedDataList;

public class ClientCommandSimpleCommandRequest implements ClientCommandRequest<ClientCommandSimpleCommandResponse> {
    public String commandName;
    public SerializedDataList data;

    @Override
    public String getType() {
        return null;
    }
}
