/*
 * Android notification service that supports nothing: it reports not supported, not ready and no
 * permission, startSystem and requestPermission do nothing, and scheduleNotification returns null.
 */
package com.elvovel.voidspace;

import com.elvovel.common.shared.callable.Callable1Args;
import com.elvovel.voidspace.client.Notification;
import com.elvovel.voidspace.client.PlatformNotificationService;

public class AndroidNotificationService implements PlatformNotificationService {


    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isSystemReady() {
        return false;
    }

    @Override
    public void startSystem() {

    }

    @Override
    public boolean isPermissionGranted() {
        return false;
    }

    @Override
    public void requestPermission(Callable1Args<Boolean> callback) {

    }

    @Override
    public Notification scheduleNotification(int delay, String message) {
        return null;
    }
}
