/*
 * Stand-in for Firebase Auth's Google provider: only what rxandroidauth2 calls.
 */
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The stand-in signs in with the Google ID token alone; the access token is not used. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }

}
