/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes of Google Play
 * services, which is not served here.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {

    /** The status code Play services gives when no account is signed in. */
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            case SIGN_IN_FAILED:
                return "A non-recoverable sign in failure occurred";
            case SIGN_IN_CANCELLED:
                return "Sign in action cancelled";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
