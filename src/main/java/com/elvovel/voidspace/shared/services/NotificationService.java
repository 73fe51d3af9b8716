/*
 * Sends and confirms notifications: the two range-based send methods have empty bodies here, while
 * confirmNotification runs only on the client and asks the server, through a command, to confirm
 * one notification.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.common.shared.math.UPVector;
import com.elvovel.common.shared.util.Dev;
import com.elvovel.database.framework.shared.FOWPingData;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.networking.framework.types.Simulator;

public class NotificationService extends VoidspaceService {
    public NotificationService(Simulator simulator) {
        super(simulator);
    }

    public void sendNotificationInRange(UPVector location, float range, Notification notification) {
    }

    public void sendBurstTransmissionInRange(FOWPingData pingData) {
    }

    public void confirmNotification(Notification notification) {
        // Fails through Dev.check on any non-client side.
        Dev.check(UPUtils.isClient(), "Client-only");
        // Types flagged removeOnRetrieval never get a confirm command.
        if (notification.type.removeOnRetrieval) {
            return;
        }
        // The success callback is empty; a failure is only logged, together with the notification.
        getGameClient().getDirectClientCommandService()
                .execute(SimpleCommands.CMD_ConfirmNotification, notification.id, Callables.emptyCallable0Args(),
                ex -> logger().error("Error confirming notification " + notification, ex));
    }
}
