/*
 * Receives each input event that InputManager lets through, with the target reference,
 * running-control flags and parameters.
 */
package com.elvovel.networking.framework.inputs;

import com.elvovel.networking.framework.types.NetworkEventType;
import com.elvovel.networking.framework.types.UPObjectReference;

public interface ActionEventHandler {

    void triggerEvent(UPObjectReference target, NetworkEventType eventType, boolean controlRunning, boolean startRunning, Object[] parameters);

}
