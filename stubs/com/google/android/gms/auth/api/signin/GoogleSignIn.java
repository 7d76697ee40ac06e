/*
 * Stand-in for the Google Sign-In service (play-services-auth), which needs Google Play services
 * on a device. It holds only what rxandroidauth2 calls; no Google sign-in screen is rebuilt.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Entry point of the stand-in. Whoever answers the sign-in intent returns RESULT_OK with a result
 * Intent that holds the account's Google ID token under EXTRA_ID_TOKEN.
 */
public final class GoogleSignIn {

    /** On the sign-in intent: the web client id that the options asked an ID token for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.SERVER_CLIENT_ID";
    /** On the sign-in result: the signed-in account's Google ID token. */
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.ID_TOKEN";

    /** Google Sign-In's status code for a sign-in that failed. */
    private static final int SIGN_IN_FAILED = 12500;

    static GoogleSignInAccount sLastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The context is ignored and a static field returned; Google Sign-In reads the app's stored
     * account.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastSignedInAccount;
    }

    /**
     * Reads the account out of a sign-in result and keeps it as the last signed-in account; a
     * result without an ID token gives a failed Task.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Only an ID token extra is read; Google Sign-In's result intent carries a whole sign-in
        // result.
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, "sign in failed")));
        }
        sLastSignedInAccount = new GoogleSignInAccount(idToken);
        return Tasks.forResult(sLastSignedInAccount);
    }

}
