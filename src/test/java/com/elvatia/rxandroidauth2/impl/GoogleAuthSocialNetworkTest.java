/*
 * Tests GoogleAuthSocialNetwork's login and logout by answering its sign-in intent through the
 * Robolectric shadow and then idling the main looper, so the Google and Firebase sign-ins
 * complete. Each test subscribes with a TestObserver before answering. It then checks one of four
 * things: the emitted Firebase ID token, the error type and cause, the busy flag, or that both
 * services ended signed out.
 */
package com.elvatia.rxandroidauth2.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvatia.rxandroidauth2.R;
import com.elvatia.rxandroidauth2.example.LoginExample;
import com.elvatia.rxandroidauth2.exception.GoogleAuthException;
import com.elvatia.rxandroidauth2.exception.RxAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives GoogleAuthSocialNetwork through an Activity that forwards onActivityResult, as an app does.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthSocialNetworkTest {

    private LoginExample.AppActivity mActivity;
    private GoogleAuthSocialNetwork mNetwork;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(LoginExample.AppActivity.class).setup().get();
        // The test drives the same network the Activity built, so results forwarded by the
        // Activity's onActivityResult reach it.
        mNetwork = mActivity.mAuthNetwork;
        // The stand-ins keep their sessions across tests: each test starts signed out.
        GoogleSignIn.getClient(mActivity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        FirebaseAuth.getInstance().signOut();
        idle();
    }

    @Test
    public void loginAsksForWebClientIdAndEmitsFirebaseIdToken() {
        // Subscribing starts the sign-in intent; peeking reads it without removing it, so
        // answerSignIn can still pop it.
        TestObserver<String> login = mNetwork.login().test();
        Intent signInIntent = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        assertEquals(mActivity.getString(R.string.default_web_client_id),
                signInIntent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        answerSignIn(Activity.RESULT_OK, "google-id-token");
        // assertResult needs exactly this one value followed by completion, so a second emission
        // or a missing onComplete fails the test.
        login.assertResult(firebaseIdToken());
    }

    @Test
    public void loginSignsEarlierSessionOutFirst() {
        mNetwork.login().test();
        answerSignIn(Activity.RESULT_OK, "first-google-id-token");
        // The second login must sign the first session out before its own intent is answered; the
        // null checks below run while that intent is still pending.
        TestObserver<String> login = mNetwork.login().test();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(mActivity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        answerSignIn(Activity.RESULT_OK, "second-google-id-token");
        login.assertResult(firebaseIdToken());
    }

    @Test
    public void failuresReachSubscriberAsGoogleAuthException() {
        TestObserver<String> cancelled = mNetwork.login().test();
        // A cancelled result must map to the CANCEL reason, not to a cause.
        answerSignIn(Activity.RESULT_CANCELED, null);
        cancelled.assertError(e -> e instanceof GoogleAuthException
                && ((GoogleAuthException) e).getReason() == GoogleAuthException.Reason.CANCEL);

        TestObserver<String> withoutIdToken = mNetwork.login().test();
        // A null token makes getSignedInAccountFromIntent fail with ApiException, which must
        // arrive wrapped as the cause.
        answerSignIn(Activity.RESULT_OK, null);
        withoutIdToken.assertError(e -> e instanceof GoogleAuthException && e.getCause() instanceof ApiException);

        TestObserver<String> refused = mNetwork.login().test();
        // An empty token passes Google sign-in but Firebase refuses it, so the failure must come
        // with this message and an RxAuthException cause.
        answerSignIn(Activity.RESULT_OK, "");
        refused.assertError(e -> e instanceof GoogleAuthException
                && "firebase auth failed".equals(e.getMessage()) && e.getCause() instanceof RxAuthException);
    }

    @Test
    public void resultWithAnotherRequestCodeIsIgnored() {
        TestObserver<String> login = mNetwork.login().test();
        // Popping the intent gives the request code login used; adding one makes a code the
        // network does not own.
        int requestCode = shadowOf(mActivity).getNextStartedActivityForResult().requestCode;
        shadowOf(mActivity).callOnActivityResult(requestCode + 1, Activity.RESULT_CANCELED, null);
        // No value, error or completion may have arrived, so the login is still waiting.
        login.assertEmpty();
    }

    @Test
    public void logoutSignsGoogleThenFirebaseOut() {
        mNetwork.login().test();
        answerSignIn(Activity.RESULT_OK, "google-id-token");
        TestObserver<Boolean> logout = mNetwork.logout().test();
        // Logout finishes only once the main looper runs, so its result is checked after idling.
        idle();
        logout.assertResult(true);
        assertNull(GoogleSignIn.getLastSignedInAccount(mActivity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void isAuthBusyUntilLoginOrLogoutEnds() {
        mNetwork.login().test();
        assertTrue(mNetwork.isAuthBusy());
        answerSignIn(Activity.RESULT_OK, "google-id-token");
        assertFalse(mNetwork.isAuthBusy());

        mNetwork.logout().test();
        assertTrue(mNetwork.isAuthBusy());
        idle();
        assertFalse(mNetwork.isAuthBusy());

        mNetwork.login().test();
        answerSignIn(Activity.RESULT_CANCELED, null);
        assertFalse(mNetwork.isAuthBusy());

        // Disposing before any answer must clear the busy flag at once, even with the sign-in
        // intent still pending.
        mNetwork.login().test().dispose();
        assertFalse(mNetwork.isAuthBusy());
    }

    @Test
    public void disposedLoginIgnoresLaterSignInResult() {
        mNetwork.login().test().dispose();
        // The intent can still be answered after dispose, but the network must not act on it, so
        // neither service may end up signed in.
        answerSignIn(Activity.RESULT_OK, "google-id-token");
        assertNull(GoogleSignIn.getLastSignedInAccount(mActivity));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Answers the pending sign-in intent as the Google sign-in screen would. */
    private void answerSignIn(int resultCode, String googleIdToken) {
        ShadowActivity shadowActivity = shadowOf(mActivity);
        // Pops the pending sign-in intent, so each call answers one login and a login must have
        // been started first.
        shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, resultCode,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, googleIdToken));
        idle();
    }

    private static String firebaseIdToken() {
        // Reads without forcing a refresh, so the signed-in user's existing token comes back
        // rather than a new one; with no user signed in this throws.
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

}
