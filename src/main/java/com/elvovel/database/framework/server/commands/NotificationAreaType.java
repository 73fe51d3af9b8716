/*
 * The two shape values, RECT and CIRCLE, that a NotificationArea's areaType can hold.
 */
package com.elvovel.database.framework.server.commands;

public enum NotificationAreaType {
    RECT,
    CIRCLE
}
