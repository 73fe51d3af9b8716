/*
 * Holds whether a rating dialog should be shown and when the last rating attempt was made; both
 * fields are boxed, so either may be null.
 */
package com.elvovel.database.framework.shared;

public class RatingStatus {
    public Boolean shouldShowRatingDialog;
    public Long lastRatingAttempt;

    public RatingStatus() {
    }

    public RatingStatus(Boolean shouldShowRatingDialog, Long lastRatingAttempt) {
        this.shouldShowRatingDialog = shouldShowRatingDialog;
        this.lastRatingAttempt = lastRatingAttempt;
    }
}
