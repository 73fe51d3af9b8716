/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services, which
 * is not served here. No account is signed in: there is no last account, and the result of every
 * sign-in fails with SIGN_IN_REQUIRED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED,
                "Google Play services are not available: no account is signed in"));
    }
}
