/*
 * Stand-in for the Google Sign-In service's client: only what rxandroidauth2 calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.mOptions = options;
    }

    /** The intent that asks for a Google account with an ID token for the options' client id. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
    }

    /** Forgets the last signed-in account. */
    public Task<Void> signOut() {
        // Clears a static and completes at once; Google Sign-In signs out asynchronously.
        GoogleSignIn.sLastSignedInAccount = null;
        return Tasks.forResult(null);
    }

}
