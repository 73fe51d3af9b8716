/*
 * Stand-in for com.google.android.play.core.review.ReviewInfo of Play review, which is not served
 * here. The stand-in's requests fail, so none is ever handed out.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    private ReviewInfo() {
    }
}
