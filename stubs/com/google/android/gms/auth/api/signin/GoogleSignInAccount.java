/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play
 * services, which is not served here. No account is ever signed in, so none is created by the
 * stand-in itself.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
