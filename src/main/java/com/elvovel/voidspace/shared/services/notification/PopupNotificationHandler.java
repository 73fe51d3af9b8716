/*
 * Shows a notification as a popup and as a chat message. It deserializes the notification's data
 * into PopupNotificationData. For live notifications it opens an OK popup that runs onConfirm, and
 * for offline ones it posts the message and calls onConfirm directly. Both kinds post the same
 * text, at low importance for live and medium for offline.
 */
package com.elvovel.voidspace.shared.services.notification;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.json.shared.JSONObject;
import com.elvovel.json.shared.serialization.SerializerFactory;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.communication.packets.MessagePacket;
import com.elvovel.voidspace.shared.services.NotificationUIService;
import com.elvovel.voidspace.shared.services.PopupService;

import java.util.Iterator;

public class PopupNotificationHandler extends NotificationHandler {

	/**
	 * The popup service is looked up through this handler's simulator when get is called.
	 */
	private final ServiceProvider<PopupService> SERVICE_Popup = ServiceProvider.forSimulatorFinder(this::getSimulator, PopupService.class);

	public PopupNotificationHandler(VoidspaceSimulator simulator) {
		super(simulator);
	}

	@Override
	public void handleNotification(final NotificationUIService.NotificationKind notifKind, final Notification notif, final Callable0Args onConfirm) {
        final JSONObject data = notif.data;
		final PopupNotificationData notificationData = SerializerFactory.deserialize(data, PopupNotificationData.class);

        // Show the popup for live notifications
        if (notifKind == NotificationUIService.NotificationKind.LIVE) {
			SERVICE_Popup.get().createOKPopup(notificationData.title, notificationData.caption.toArray(new String[0]), onConfirm);
        }

        // The message is the title, then a colon and a newline, then the caption lines joined by
        // newlines; title "Hi" with lines "a" and "b" gives "Hi:\na\nb".
        final StringBuilder chatMessageBuilder = new StringBuilder(notificationData.title);
		chatMessageBuilder.append(":\n");

		for (Iterator<String> iterator = notificationData.caption.iterator(); iterator.hasNext(); ) {
			String line = iterator.next();
			chatMessageBuilder.append(line);
			if (iterator.hasNext()) {
				chatMessageBuilder.append("\n");
			}
		}

        if (notifKind == NotificationUIService.NotificationKind.LIVE) {
			getSimulator().getGameClient().showMessage(chatMessageBuilder.toString(), MessagePacket.MessageType.NOTIFICATION, MessagePacket.Importance.LOW);
        }
        else if (notifKind == NotificationUIService.NotificationKind.OFFLINE) {
			getSimulator().getGameClient().showMessage(chatMessageBuilder.toString(), MessagePacket.MessageType.NOTIFICATION, MessagePacket.Importance.MEDIUM);
            // Offline notifications get no popup, so the confirmation runs here right away.
            onConfirm.call();
        }
    }

}
