/*
 * Google implementation: requestLogin() subscribes to a relay pair, then launches the Google
 * sign-in Activity. The host Activity's result, forwarded through onActivityResult, becomes a
 * GoogleSignInAccount, then a Firebase credential, then a Firebase ID token, and the outcome is
 * pushed into the relays. The pending login subscriber takes the first value or error. Results
 * arriving while nothing is subscribed are ignored.
 */
package com.elvatia.rxandroidauth2.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.elvatia.rxandroidauth2.R;
import com.elvatia.rxandroidauth2.exception.GoogleAuthException;
import com.elvatia.rxandroidauth2.util.Output;
import com.elvatia.rxandroidauth2.util.RxLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Implementation of Google Authentication
 */
public final class GoogleAuthSocialNetwork extends AuthSocialNetwork {

    /**
     * Request code tagging the sign-in Activity, matched in onActivityResult so unrelated results
     * are skipped.
     */
    private static final int RC_SIGN_IN = 1000;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Bridge from onActivityResult to the waiting requestLogin subscriber; a PublishRelay does not
     * replay, so anything pushed while no one listens is lost.
     */
    private final Output<String> mFirebaseIdTokenOutputRelay;

    /**
     * Turns each Throwable pushed into errorRelay into an error signal, because relays carry only
     * items and never terminate on their own.
     */
    private final Function<Throwable, Observable<?>> errorMapper = new Function<Throwable, Observable<?>>() {
        @Override
        public Observable<?> apply(Throwable throwable) throws Exception {
            return Observable.error(throwable);
        }
    };

    public GoogleAuthSocialNetwork(Activity activity) {
        super(activity);
        // requestIdToken is what makes account.getIdToken() available later for the Firebase
        // credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        mFirebaseIdTokenOutputRelay = new Output<>();
    }

    @Override
    protected Observable<String> requestLogin() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {

                // Subscribed before the sign-in Activity is launched, so the result cannot arrive
                // while no observer exists and get dropped.
                Disposable disposable = withErrorHandling(mFirebaseIdTokenOutputRelay)
                        .take(1)
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                emitter.onNext(s);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                emitter.onError(throwable);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                emitter.onComplete();
                            }
                        });

                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);

                // Disposing the login stream disposes the relay subscription, after which
                // hasObservers() is false and a late Activity result is ignored.
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        disposable.dispose();
                    }
                });
            }
        });
    }

    @Override
    protected Observable<Boolean> requestLogout() {
        // Never errors: it emits whether Google sign-out succeeded, then completes.
        return Observable.create(emitter -> {
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            RxLog.d("requestLogout>> google is signOut");
                            emitter.onNext(task.isSuccessful());
                            emitter.onComplete();
                        }
                    });
        });
    }

    @Override
    protected boolean isLoggedIn() {
        // Reflects the Google account remembered on the device, not the Firebase session.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on this class's request code and only while a login subscriber is waiting.
        if (requestCode == RC_SIGN_IN && mFirebaseIdTokenOutputRelay.hasObservers()) {
            // A cancelled screen is reported as a CANCEL-reason error and skips the account
            // lookup.
            if (resultCode == Activity.RESULT_CANCELED) {
                mFirebaseIdTokenOutputRelay.errorRelay.accept(
                        new GoogleAuthException("Google sign in cancel",
                                GoogleAuthException.Reason.CANCEL));
                return;
            }

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                RxLog.d("Google Sign In was successful, authenticate with Firebase");
                // Throws ApiException when the sign-in result carries a failure status, which the
                // catch below reports.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The Firebase chain is asynchronous; its token or error is relayed to the waiting
                // login subscriber rather than returned here.
                firebaseAuthWithGoogle(account)
                        .subscribe(idToken -> {
                            mFirebaseIdTokenOutputRelay.valueRelay.accept(idToken);
                        }, throwable -> {
                            mFirebaseIdTokenOutputRelay.errorRelay.accept(
                                    new GoogleAuthException("firebase auth failed", throwable));
                        });
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                RxLog.e(e, "Google sign in failed");
                mFirebaseIdTokenOutputRelay.errorRelay.accept(new GoogleAuthException("Google sign in failed", e));
            }
        }
    }

    /**
     * Signs in to Firebase with the account's Google ID token
     * and emits the resulting Firebase ID token.
     */
    private Observable<String> firebaseAuthWithGoogle(GoogleSignInAccount account) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                RxLog.d("firebaseAuthWithGoogle>> token received");
                // The Google credential is built from the ID token alone; the access-token
                // argument is left null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                handleSocialNetworkAccessToken(credential, emitter);
            }
        });
    }

    /**
     * Merges values with relayed errors: pushing "tok" into valueRelay emits "tok", while pushing
     * an exception into errorRelay makes the merged stream fail. The cast holds because the error
     * branch never emits items.
     */
    private <T> Observable<T> withErrorHandling(Output<T> output) {
        return Observable.merge(output.valueRelay, (Observable<T>) output.errorRelay.flatMap(errorMapper));
    }

}
