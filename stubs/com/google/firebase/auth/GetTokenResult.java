/*
 * Stand-in for Firebase Auth's token result: only what rxandroidauth2 calls.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    /**
     * Only the token; Firebase Auth's result also gives claims and expiry.
     */
    private final String mToken;

    GetTokenResult(String token) {
        this.mToken = token;
    }

    public String getToken() {
        return mToken;
    }

}
