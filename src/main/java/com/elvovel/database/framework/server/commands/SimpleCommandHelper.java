/*
 * Turns a SimpleCommandDef into a request or response holder whose arity matches the number of
 * types the definition declares. createRequest copies values by position from requestData into one
 * of Request0Args to Request3Args, along with the caller's UserInfo. createResponse wraps a
 * Responder in the matching Response0Args to Response3Args class. Both handle zero to three types
 * and throw CommandException for more.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.database.framework.shared.UserInfo;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;

public class SimpleCommandHelper {
    public static SimpleCommandDef.Request createRequest(SimpleCommandDef definition, UserInfo userInfo, Object[] requestData) throws CommandException {
        SimpleCommandDef.Request commandRequest;
        // The arity comes from requestTypes, not from requestData. With two request types and
        // requestData {a, b, c}, the result is Request2Args(userInfo, a, b) and c is ignored. An
        // array that is too short fails with ArrayIndexOutOfBoundsException.
        switch (definition.requestTypes.length) {
            case 0:
                commandRequest = new SimpleCommandDef.Request0Args(userInfo);
                break;
            case 1:
                commandRequest = new SimpleCommandDef.Request1Args<>(userInfo, requestData[0]);
                break;
            case 2:
                commandRequest = new SimpleCommandDef.Request2Args<>(userInfo, requestData[0], requestData[1]);
                break;
            case 3:
                commandRequest = new SimpleCommandDef.Request3Args<>(userInfo, requestData[0], requestData[1], requestData[2]);
                break;
            default:
                // Four or more request types end up here.
                throw new CommandException("Invalid number of request classes");
        }
        return commandRequest;
    }

    public static SimpleCommandDef.Response createResponse(SimpleCommandDef definition, SimpleCommandDef.Responder responder) throws CommandException {
        SimpleCommandDef.Response commandResponse;
        // Only responseTypes.length is checked, and the responder is passed through unchanged
        // because no response values exist yet.
        switch (definition.responseTypes.length) {
            case 0:
                commandResponse = new SimpleCommandDef.Response0Args(responder);
                break;
            case 1:
                commandResponse = new SimpleCommandDef.Response1Args<>(responder);
                break;
            case 2:
                commandResponse = new SimpleCommandDef.Response2Args<>(responder);
                break;
            case 3:
                commandResponse = new SimpleCommandDef.Response3Args<>(responder);
                break;
            default:
                throw new CommandException("Invalid number of response classes");
        }
        return commandResponse;
    }
}
