/*
 * Stand-in for Firebase Auth's user: only what rxandroidauth2 calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {

    private final String mUid;
    private String mIdToken;
    private int mTokenCount;

    /** The uid is computed from the Google ID token, so the same token always gives the same uid. */
    FirebaseUser(String googleIdToken) {
        this.mUid = UUID.nameUUIDFromBytes(googleIdToken.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The stand-in's credential carries no email. */
    public String getEmail() {
        return null;
    }

    public String getUid() {
        return mUid;
    }

    /** Gives the current Firebase ID token; a forced refresh, or the first call, makes a new one. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (forceRefresh || mIdToken == null) {
            mTokenCount++;
            // Unlike Firebase Auth's JWTs, a token here is the uid, a dot and a counter, so the
            // first one ends in .1.
            mIdToken = mUid + "." + mTokenCount;
        }
        return Tasks.forResult(new GetTokenResult(mIdToken));
    }

}
