/*
 * Shows a system message on this client when the target, or one of its physical-parent ancestors,
 * is the locally controlled object; on non-client simulators only the argument checks run.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.util.Dev;
import com.elvovel.common.shared.util.DevException;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.services.Service;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.networking.framework.types.UPAspectReference;
import com.elvovel.networking.framework.types.UPObjectReference;
import com.elvovel.networking.framework.types.UPPhysicalCoreAspect;
import com.elvovel.voidspace.client.GameClient;

public class MessagingService extends Service {

    public MessagingService(Simulator simulator) {
        super(simulator);
    }

    public void sendMessage(UPAspectReference target, String message) {
        sendMessage(target.getObjectReference(), message);
    }

    public void sendMessage(UPObjectReference target, String message) {
        // The argument checks come before the client test, so a null target or empty text fails on
        // every side.
        Dev.checkNotNull(target);
        Dev.checkNotEmpty(message);

        if (!UPUtils.isClient()) return;  // Nothing to do here if we're not running on the client

        UPObjectReference localControlledObject = simulator.getLocalControlledObject();
        if (localControlledObject == null) {
            // No local player has been configured for us - this will probably fail really soon now.
            return;
        }

        // The pre-increment with bound 20 gives 19 passes: the target and up to 18 ancestors are
        // compared, and if the 19th parent lookup is still non-null, the loop ends and throws.
        int i = 0;
        while (++i < 20) {
            if (localControlledObject.equals(target)) {
                GameClient.addSystemMessage(message);
                return;
            }
            target = getParentObject(target);
            if (target == null) {
                return;
            }
        }
        throw new DevException("Overflow protection - looks like a circular reference");
    }

    /**
     * Returns null for an object without a UPPhysicalCoreAspect, which ends the walk in
     * sendMessage without showing a message.
     */
    private UPObjectReference getParentObject(UPObjectReference target) {
        UPAspectReference<UPPhysicalCoreAspect> physical = getAspect(target, UPPhysicalCoreAspect.class);
        if (physical != null) {
            try (UPPhysicalCoreAspect _physical = enterReadOnlyContext(physical)) {
                return _physical.getParentObject();
            }
        } else
            return null;
    }
}
