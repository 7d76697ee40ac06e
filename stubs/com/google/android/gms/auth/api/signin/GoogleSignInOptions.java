/*
 * Stand-in for the Google Sign-In service's options: only what rxandroidauth2 calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * No scopes and a null client id; Google Sign-In's default asks for the user's id and profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String mServerClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.mServerClientId = serverClientId;
    }

    public static final class Builder {

        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            this.mServerClientId = options.mServerClientId;
        }

        /** Asks for an ID token issued for the given web client id. */
        public Builder requestIdToken(String serverClientId) {
            this.mServerClientId = serverClientId;
            return this;
        }

        /** The stand-in's accounts carry no email, so this asks for nothing more. */
        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }

}
