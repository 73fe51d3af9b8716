/*
 * User request to experiment on one game object, with a repetition count exposed through
 * RepeatableCommandRequest.
 */
package com.elvovel.database.framework.server.commands;

import com.elvovel.vsdata.shared.objects.UPGameObject;

public class CommandExperimentRequest extends CommandUserBaseRequest<CommandExperimentResponse> implements RepeatableCommandRequest {
    public static final String TYPE = "experiment";
    public int numRepetitions;
    public UPGameObject objectToExperimentOn;

    @Override
    public int getNumRepetitions() {
        return numRepetitions;
    }

}
