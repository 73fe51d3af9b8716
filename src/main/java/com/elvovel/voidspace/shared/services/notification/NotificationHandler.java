package com.elvovel.voidspace.shared.services.notification;

import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.database.framework.shared.Notification;
import com.elvovel.voidspace.shared.VoidspaceSimulator;
import com.elvovel.voidspace.shared.services.NotificationUIService;

/**
 * Base for handlers that turn a stored Notification into UI. The simulator is fixed at
 * construction, and subclasses reach it through getSimulator().
 */
public abstract class NotificationHandler {

	private final VoidspaceSimulator simulator;

	protected VoidspaceSimulator getSimulator() {
		return simulator;
	}
	
	public NotificationHandler(VoidspaceSimulator simulator) {
		this.simulator = simulator;
	}

	/**
	 * Handles the notification
	 * @param notifKind how the notification should be processed; whether it is should be on the notification popup or a popup
	 * @param notif the notification
     * @param onConfirm code to run after 'confirming' the notification
	 */
	public abstract void handleNotification(final NotificationUIService.NotificationKind notifKind, final Notification notif, final Callable0Args onConfirm);

}
