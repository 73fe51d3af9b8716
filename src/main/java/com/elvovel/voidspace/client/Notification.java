/*
 * Handle for a scheduled notification that can be cancelled before showing.
 */
package com.elvovel.voidspace.client;

public interface Notification {
    void cancel();
}
