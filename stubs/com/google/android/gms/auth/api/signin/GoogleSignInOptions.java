/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play
 * services, which is not served here. Records what the sign-in would ask for.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static class Builder {
        private String serverClientId;
        private boolean emailRequested;

        /**
         * Play services rejects an empty server client ID; this stub stores any value, null
         * included.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
