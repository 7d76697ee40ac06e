/*
 * Stand-in for the Firebase Auth sign-in service, which is not served as a package: only what
 * rxandroidauth2 calls. It signs in locally, with no network.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /**
     * Accepts a credential with a non-empty Google ID token and makes its user the current one.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only a null or empty token fails, in an already complete Task; Firebase Auth verifies
        // tokens and completes later.
        if (credential.mIdToken == null || credential.mIdToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The credential has no Google ID token"));
        }
        mCurrentUser = new FirebaseUser(credential.mIdToken);
        return Tasks.forResult(new AuthResult());
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void signOut() {
        mCurrentUser = null;
    }

}
