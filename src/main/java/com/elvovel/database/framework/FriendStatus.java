package com.elvovel.database.framework;

/**
 * Used for the statuses of friends
 */
public enum FriendStatus {
    PENDING,
    FRIEND,
    BLOCKED,
}
