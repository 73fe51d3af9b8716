/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services,
 * which is not served here. Signing out always succeeds (nobody is signed in); the sign-in intent
 * names Play services' sign-in action, which no activity here answers.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra("serverClientId", options.getServerClientId());
    }
}
