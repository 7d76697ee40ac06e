/*
 * Stand-in for the Google Sign-In service's account: only what rxandroidauth2 calls.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    /**
     * Holds only the ID token, unlike Google Sign-In's account.
     */
    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        this.mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }

}
