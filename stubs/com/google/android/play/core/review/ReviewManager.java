/*
 * Stand-in for com.google.android.play.core.review.ReviewManager of Play review, which is not
 * served here. Every request for a review flow fails.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new IllegalStateException("Play review is not available"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forException(new IllegalStateException("Play review is not available"));
    }
}
