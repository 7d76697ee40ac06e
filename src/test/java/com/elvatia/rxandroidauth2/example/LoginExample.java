/*
 * Shows an app using the library under Robolectric. The Activity creates a
 * GoogleAuthSocialNetwork, forwards each activity result to it and chains login into logout. The
 * test answers the sign-in intent that login starts, using the idToken system property, then idles
 * the main looper.
 */
package com.elvatia.rxandroidauth2.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elvatia.rxandroidauth2.impl.GoogleAuthSocialNetwork;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * How an app uses the library: mvn -q test -Dtest=LoginExample -DidToken=(a Google ID token)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    /**
     * The app's part: creates the network, forwards sign-in results to it, signs in, then out.
     */
    public static class AppActivity extends Activity {

        public GoogleAuthSocialNetwork mAuthNetwork;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mAuthNetwork = new GoogleAuthSocialNetwork(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is forwarded whatever its request code; GoogleAuthSocialNetworkTest
            // shows that the network ignores codes that are not its own.
            mAuthNetwork.onActivityResult(requestCode, resultCode, data);
        }

        void loginThenLogout() {
            mAuthNetwork.login()
                    .flatMap(firebaseIdToken -> {
                        System.out.println("Firebase ID token: " + firebaseIdToken);
                        // Logout starts only after login emits a token; a login error skips it and
                        // goes straight to the error callback.
                        return mAuthNetwork.logout();
                    })
                    .subscribe(success -> System.out.println("logout: " + success),
                            throwable -> System.out.println("login failed: " + throwable));
        }
    }

    /**
     * The host's part: starts the Activity and answers the Google sign-in intent with the ID token.
     */
    @Test
    public void run() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        activity.loginThenLogout();
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent signInIntent = shadowActivity.getNextStartedActivityForResult().intent;
        shadowActivity.receiveResult(signInIntent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, System.getProperty("idToken")));
        // Runs queued main-looper work so the login chain can finish before the test returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
