/*
 * Stand-in for Firebase Auth's credential: it holds the Google ID token it was made from.
 */
package com.google.firebase.auth;

/**
 * Concrete here; Firebase Auth's AuthCredential is abstract.
 */
public class AuthCredential {

    final String mIdToken;

    AuthCredential(String idToken) {
        this.mIdToken = idToken;
    }

}
