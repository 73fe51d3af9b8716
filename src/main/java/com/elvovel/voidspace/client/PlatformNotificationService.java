package com.elvovel.voidspace.client;

import com.elvovel.common.shared.callable.Callable1Args;

/**
 * Platform hook for system notifications. Readiness is reported by isSupported, isSystemReady and
 * isPermissionGranted, and requestPermission delivers the user's answer as a Boolean.
 */
public interface PlatformNotificationService {

    boolean isSupported();

    boolean isSystemReady();

    void startSystem();

    boolean isPermissionGranted();

    void requestPermission(Callable1Args<Boolean> callback);

    /**
     * Schedules system notification after a certain amount of time and returns a notification handle.
     * The notification handle can be used to cancel the notification at which point it will no longer be shown.
     * @param delay - The time to wait before showing the notification
     * @param title - The title to show in the notification
     * @return an instance of {@link Notification} that allows for cancellation of the notification, if it wasn't
     * yet shown by the time of cancellation.
     */
    Notification scheduleNotification(int delay, String title);
}
