/*
 * Tracks whether game-start notifications are on and holds the single notification that is
 * currently scheduled. At construction it is enabled only when the config flag is set and the
 * platform service exists, is supported and already has permission. Switch toggles go through a
 * permission request and persist the choice to ClientConfiguration. A timer start schedules a
 * notification. A timer cancel or disabling the switch cancels it. onGameStart only forgets it.
 */
package com.elvovel.voidspace.client.realms;

import com.elvovel.gamecomponents.client.elements.GCSwitch;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.voidspace.client.ClientConfiguration;
import com.elvovel.voidspace.client.GameClient;
import com.elvovel.voidspace.client.Notification;
import com.elvovel.voidspace.client.PlatformNotificationService;

public class RealmNotificationProvider {
    private RealmNotificationFailedDialog notificationFailedDialog;
    /**
     * At most one scheduled notification. Scheduling a new one overwrites this reference without
     * cancelling the old one.
     */
    private Notification pendingNotification;
    private GCSwitch notificationSwitch;

    private final H5ELayer layer;
    private final PlatformNotificationService platformNotificationService;
    private boolean notificationEnabled;

    public RealmNotificationProvider(GameClient gameClient, H5ELayer layer) {
        this.layer = layer;
        this.platformNotificationService = gameClient.getPlatformNotificationService();
        notificationEnabled = ClientConfiguration.getInstance().getNotificationsEnabled()
                && platformNotificationService != null
                && platformNotificationService.isSupported()
                && platformNotificationService.isPermissionGranted();

        if (notificationEnabled) {
            checkReady();
        }
    }

    public GCSwitch getNotificationSwitch() {
        // Built once, and only when a supported platform service exists. Otherwise this returns
        // null, which the lobby uses to leave out the switch row.
        if (notificationSwitch == null && platformNotificationService != null && platformNotificationService.isSupported()) {
            notificationSwitch = new GCSwitch(this.layer);
            notificationSwitch.setChecked(notificationEnabled);
            notificationSwitch.addButtonListener(this::onNotificationSwitchChange);
        }
        return notificationSwitch;
    }

    /**
     * Unchecking disables notifications. Checking with permission already granted enables them.
     * Otherwise permission is requested: a denial disables notifications, shows the reused failure
     * dialog and unchecks the switch again.
     */
    protected void onNotificationSwitchChange() {
        if (!notificationSwitch.isChecked()) {
            setNotificationStatus(false);
            return;
        }

        if (platformNotificationService.isPermissionGranted()) {
            setNotificationStatus(true);
            return;
        }
        platformNotificationService.requestPermission((allowed) -> {
            if (allowed) {
                setNotificationStatus(true);
            } else {
                if (notificationFailedDialog == null) {
                    notificationFailedDialog = new RealmNotificationFailedDialog(layer);
                }

                setNotificationStatus(false);
                notificationFailedDialog.open();
                notificationSwitch.setChecked(false);
            }
        });
    }

    private void checkReady() {
        if (!platformNotificationService.isSystemReady()) {
            platformNotificationService.startSystem();
        }
    }

    /**
     * Persists every change to ClientConfiguration. Disabling also cancels the pending
     * notification, and enabling starts the platform system if it is not ready.
     */
    private void setNotificationStatus(boolean value) {
        this.notificationEnabled = value;
        ClientConfiguration.getInstance().setNotificationsEnabled(value);
        if(!value && pendingNotification != null) {
            pendingNotification.cancel();
            pendingNotification = null;
        }

        if (value) {
            checkReady();
        }
    }

    /**
     * Drops the reference without cancelling, so an already scheduled notification is left to the
     * platform.
     */
    public void onGameStart() {
        pendingNotification = null;
    }

    public void onTimerStart(long timeLeft) {
        if (notificationEnabled) {
            // timeLeft is narrowed to int as received from the timer packet. For example, 30000
            // stays 30000.
            pendingNotification = platformNotificationService.scheduleNotification((int) timeLeft, "Battle Royale game has started!");
        }
    }

    public void onTimerCancel() {
        if (pendingNotification == null) {
            return;
        }

        pendingNotification.cancel();
        pendingNotification = null;
    }
}
