/*
 * Runs commands by posting them over HTTP to an API path built from the command name, instead of
 * through the simulator connection. The parameters are serialized into a JSON "requestData" field,
 * with the character id added when it is known, and sent as form field "data" with the last join
 * config's user token. The reply's "data" decodes into a pair holding the response list and a
 * CommandException. An exception in the reply, or any decoding failure, reaches the error handler;
 * a success is delivered on the libGDX application thread.
 */
package com.elvovel.voidspace.client.services;

import com.badlogic.gdx.Gdx;
import com.elvovel.common.shared.callable.Callable;
import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.server.commands.CommandExceptionSerializer;
import com.elvovel.database.framework.shared.CommandException;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommandDef;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializedDataList;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.voidspace.client.JsonResponseListener;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;
import com.elvovel.voidspace.shared.commands.CommandService;

import java.util.HashMap;
import java.util.Map;

public class DirectClientCommandService extends CommandService {
    private final Logger logger = Logger.getLogger(getClass());

    private final VoidspaceApplicationManager<?> applicationManager;

    public DirectClientCommandService(VoidspaceApplicationManager<?> applicationManager) {
        this.applicationManager = applicationManager;
        // The reply's exception slot is read as a CommandException, which needs its serializer.
        CommandExceptionSerializer.initialize();
    }

    @Override
    protected void doExecute(SimpleCommandDef<?, ?> commandDef, Callable responseHandler, Callable1Args<Exception> errorHandler, Object... params) {
        // Only commands flagged for direct client access may go this way.
        Dev.check(commandDef.allowsDirectClientAccess());

        SerializedDataList data = SerializerFactory.createSerializedDataList(params);

        JSONObject json = new JSONObject();

        json.put("requestData", data);

        // Null when there is no join config or no character info; the request then carries no
        // "charId" field.
        final Long charId = findCharId();

        if (charId != null) {
            json.put("charId", charId);
        }

        Map<String, String> formParams = new HashMap<>();

        String command = commandDef.name;

        final String requestDataString = json.toJSONString();
        formParams.put("data", requestDataString);

        final JsonResponseListener responseListener;
        // The path is "command/" followed by the command's name.
        applicationManager.getHttpClient().sendApiPOST("command/" + command, formParams, applicationManager.getLastJoinConfig().getUserToken(),
                responseListener = new JsonResponseListener() {
                    @Override
                    public void handleJsonResponse(JSONObject json) {
                        try {
                            Object dataObj = json.get("data");
                            if (dataObj == null) {
                                throw new IllegalStateException("Bad response. No data property on json " + json);
                            }

                            SerializedDataList responseWrapperDataList = SerializerFactory.deserialize(dataObj, SerializedDataList.class);

                            // The wrapper has two slots: index 0 holds the serialized response
                            // list, and index 1 holds a CommandException or null.
                            Object[] responseWrapperData = responseWrapperDataList.deserializeData(SerializedDataList.class, CommandException.class);

                            CommandException ex = (CommandException) responseWrapperData[1];

                            if (ex != null) {
                                errorHandler.call(ex);
                                return;
                            }

                            SerializedDataList responseDataList = (SerializedDataList) responseWrapperData[0];

                            Object[] responseData = commandDef.deserializeResponse(responseDataList);

                            // The success handler runs later on the application thread; an
                            // exception it throws is logged and routed to failed, so the error
                            // handler can run after a decoded success.
                            Gdx.app.postRunnable(() -> {
                                try {
                                    Callables.call(responseHandler, responseData);
                                } catch (Throwable t) {
                                    logger.error("Error processing command response for command " + commandDef + " with request " + requestDataString + " and response " + json, t);
                                    failed(t);
                                }
                            });
                        } catch (Throwable t) {
                            // Missing data or any decoding error is wrapped together with the raw
                            // reply and reported as a failure.
                            failed(new IllegalStateException("Error processing response " + json, t));
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        logger.error("Error in direct command for command " + commandDef + " with request " + requestDataString, t);

                        // A CommandException is passed on unchanged and anything else is wrapped,
                        // so the error handler always receives a CommandException.
                        if (t instanceof CommandException) {
                            errorHandler.call((Exception) t);
                        } else {
                            errorHandler.call(new CommandException(t));
                        }
                    }
                });
    }

    /**
     * Reads the character id from the last join config, returning null when the config or its
     * character info is absent.
     */
    private Long findCharId() {
        VoidspaceApplicationManager.JoinConfig lastJoinConfig = applicationManager.getLastJoinConfig();

        if(lastJoinConfig == null)
            return null;

        if(lastJoinConfig.characterInfo == null)
            return null;

        return lastJoinConfig.characterInfo.charId;
    }
}
