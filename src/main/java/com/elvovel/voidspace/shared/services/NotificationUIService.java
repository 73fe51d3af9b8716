/*
 * Dispatches notifications to handlers chosen by notification type. On the client,
 * loadNotifications fetches stored notifications by command and passes each one to its handler
 * with a callback that confirms it through NotificationService. Direct notifications go to the
 * same handlers as LIVE, but with an empty callback. A type with no registered handler is logged
 * and skipped.
 */
package com.elvovel.voidspace.shared.services;

import com.elvovel.database.framework.shared.Notification;
import com.elvovel.database.framework.shared.NotificationType;
import com.elvovel.database.framework.shared.commands.simple.SimpleCommands;
import com.elvovel.html5engine.shared.Callables;
import com.elvovel.networking.framework.services.ServiceProvider;
import com.elvovel.networking.framework.types.FrameworkUtils;
import com.elvovel.networking.framework.types.Simulator;
import com.elvovel.voidspace.shared.services.notification.NotificationHandler;
import com.elvovel.voidspace.shared.services.notification.PopupNotificationHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationUIService extends VoidspaceService {
    /**
     * Resolved with get() only when a confirm callback runs, not at construction.
     */
    private final ServiceProvider<NotificationService> SERVICE_Notification = ServiceProvider.forService(this, NotificationService.class);

    /**
     * Built once in the constructor and unmodifiable; CONFIRM_POPUP, ONESHOT_POPUP and PING share
     * one popup handler instance, and every other type has no handler.
     */
    private final Map<NotificationType, NotificationHandler> handlerMap;

    public NotificationUIService(Simulator simulator) {
        super(simulator);
        Map<NotificationType, NotificationHandler> handlerMap = new HashMap<>();
        PopupNotificationHandler popupNotificationHandler = new PopupNotificationHandler(getServiceSimulator());
        handlerMap.put(NotificationType.CONFIRM_POPUP, popupNotificationHandler);
        handlerMap.put(NotificationType.ONESHOT_POPUP, popupNotificationHandler);
        handlerMap.put(NotificationType.PING        , popupNotificationHandler);

        this.handlerMap = Collections.unmodifiableMap(handlerMap);
    }

    public void loadNotificationsOffline() {
        loadNotifications(NotificationKind.OFFLINE);
    }

    public void loadNotificationsLive() {
        loadNotifications(NotificationKind.LIVE);
    }

    public void loadNotifications(NotificationKind kind) {
        // Server and singleplayer simulators skip the fetch, so only a networked client loads
        // stored notifications.
        if (FrameworkUtils.isServerOrSingleplayer(this)) {
            return;
        }
        // The list arrives in the success callback, which captures kind so that each handler
        // learns whether the load was OFFLINE or LIVE.
        getServiceSimulator().getGameClient().getDirectClientCommandService()
                .execute(SimpleCommands.CMD_GetNotifications,
                notifications -> showNotifications(kind, notifications),
                ex -> logger().error("Error loading notifications", ex));
    }

    public void handleDirectNotification(Notification notification) {
        NotificationHandler handler = handlerMap.get(notification.type);
        if (handler == null) {
            logger().error("Received direct notification with type " + notification.type + " but no handler is registered");
            return;
        }
        // With an empty callback, a handler that confirms a direct notification sends no confirm
        // command.
        handler.handleNotification(NotificationKind.LIVE, notification, Callables.emptyCallable0Args());
    }

    private void showNotifications(NotificationKind kind, List<Notification> notificationList) {
        // A missing handler skips only that notification, so one unknown type does not stop the
        // rest of the list.
        for (Notification notification : notificationList) {
            NotificationHandler handler = handlerMap.get(notification.type);
            if (handler == null) {
                logger().error("Received notification with type " + notification.type + " but no handler is registered");
                continue;
            }
            // Whether and when the confirm callback runs is up to the handler; once it is called,
            // confirmNotification still requires the client and skips types flagged
            // removeOnRetrieval.
            handler.handleNotification(kind, notification,
                    () -> SERVICE_Notification.get().confirmNotification(notification));
        }
    }

    public enum NotificationKind {
        OFFLINE, LIVE
    }
}
