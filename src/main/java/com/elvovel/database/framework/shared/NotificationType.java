/*
 * Notification kinds, each flagged for whether it is removed once retrieved.
 */
package com.elvovel.database.framework.shared;

public enum NotificationType {
    ONESHOT_POPUP(true),
    CONFIRM_POPUP(false),
    PING(true);

    /**
     * True for one-shot popups and pings. Confirm popups are kept after retrieval.
     */
    public final boolean removeOnRetrieval;
    NotificationType(boolean removeOnRetrieval) {
        this.removeOnRetrieval = removeOnRetrieval;
    }
}
