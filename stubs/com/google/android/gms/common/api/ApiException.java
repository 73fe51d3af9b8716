/*
 * Stand-in for com.google.android.gms.common.api.ApiException of Google Play services, which is
 * not served here. Carries the status code of a failed call.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
