/*
 * Command handler for running events: splits the leading on/off flag from the command parameters
 * and forwards the rest.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.networking.framework.types.RunningEventType;

import java.util.Arrays;

class RunningEventCommandHandler extends H5ECommandHandler {
    private final RunningEventType eventType;
    private final InputManager inputManager;

    RunningEventCommandHandler(RunningEventType eventType, InputManager inputManager) {
        this.eventType = eventType;
        this.inputManager = inputManager;
    }

    @Override
    public void execute(H5ECommandParams params) {
        Object[] paramsArr = params.getParameters();
        // Needs at least one parameter, the first a non-null Boolean; otherwise the array access
        // or the cast throws.
        boolean on = (boolean) paramsArr[0];
        // Example: params [true, 5, "x"] give on = true and event parameters [5, "x"].
        Object[] eventParams = Arrays.copyOfRange(paramsArr, 1, paramsArr.length);

        inputManager.triggerRunningEvent(null, eventType, on, eventParams);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return "RunningEventCommand{" +
                "eventType=" + eventType +
                '}';
    }
}
