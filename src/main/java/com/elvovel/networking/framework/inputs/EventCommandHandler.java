/*
 * Command handler that turns any command execution into a plain network event, passing the
 * command's parameters through unchanged.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.html5engine.client.framework.inputs.H5ECommandHandler;
import com.elvovel.html5engine.client.framework.inputs.H5ECommandParams;
import com.elvovel.networking.framework.types.NetworkEventType;

class EventCommandHandler extends H5ECommandHandler {
    private final NetworkEventType eventType;
    private final InputManager inputManager;

    EventCommandHandler(NetworkEventType eventType, InputManager inputManager) {
        this.eventType = eventType;
        this.inputManager = inputManager;
    }

    @Override
    public void execute(H5ECommandParams params) {
        // A null target makes InputManager use its default target, so the event is dropped when
        // none is set.
        inputManager.triggerEvent(null, eventType, params.getParameters());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String toString() {
        return "EventCommand{" +
                "eventType=" + eventType +
                '}';
    }
}
