/*
 * Stand-in for Firebase Auth's sign-in result; rxandroidauth2 reads nothing from it.
 */
package com.google.firebase.auth;

/**
 * A memberless class here; Firebase Auth's AuthResult is an interface.
 */
public class AuthResult {

    AuthResult() {
    }

}
