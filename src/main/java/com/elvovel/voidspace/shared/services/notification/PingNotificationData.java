/*
 * Popup notification data that also carries a pair of cell coordinates.
 */
package com.elvovel.voidspace.shared.services.notification;

public class PingNotificationData extends PopupNotificationData {
    public Long cellX;
    public Long cellY;
}
