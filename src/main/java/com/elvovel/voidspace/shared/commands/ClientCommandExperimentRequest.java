/*
 * Request to experiment on a referenced object, repeated numRepetitions times (default 1),
 * answered with ideas and a message; getType reports "build".
 */
package com.elvovel.voidspace.shared.commands;

import com.elvovel.networking.framework.types.UPObjectReference;

public class ClientCommandExperimentRequest implements ClientCommandRequest<ClientCommandExperimentResponse> {
    public UPObjectReference objectToExperimentOn;
    public int numRepetitions = 1;

    @Override
    public String getType() {
        return "build";
    }
}
