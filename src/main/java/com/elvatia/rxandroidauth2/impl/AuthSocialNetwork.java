/*
 * Signs a user in through a social provider and then into Firebase, producing a freshly issued
 * Firebase ID token. login() first signs out of the provider and Firebase if isLoggedIn() reports
 * an existing session, then defers to the subclass's requestLogin(). A subclass obtains a provider
 * credential and hands it to handleSocialNetworkAccessToken, which signs in to Firebase, fetches
 * the ID token and pushes it into the subclass's emitter. The busy flags are raised when login()
 * or logout() is subscribed and cleared when that stream ends, so isAuthBusy() reflects any stream
 * still running.
 */
package com.elvatia.rxandroidauth2.impl;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.elvatia.rxandroidauth2.exception.RxAuthException;
import com.elvatia.rxandroidauth2.util.RxLog;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Abstract class to delegate social network sign-in to Firebase authentication.
 */
public abstract class AuthSocialNetwork {

    protected FirebaseAuth mFirebaseAuth;
    protected Activity mActivity;
    /**
     * True from subscription to login()'s observable until it completes, fails or is disposed;
     * logout() keeps mIsLogoutBusy the same way.
     */
    private boolean mIsLoginBusy;
    private boolean mIsLogoutBusy;

    /**
     * Package-private, so only subclasses in this package can be built; FirebaseAuth is fetched
     * once and shared by all steps.
     */
    AuthSocialNetwork(Activity activity) {
        this.mFirebaseAuth = FirebaseAuth.getInstance();
        this.mActivity = activity;
        this.mIsLoginBusy = false;
        this.mIsLogoutBusy = false;
    }

    /**
     * Empty hook; a subclass that starts an Activity for result overrides this, and the host
     * Activity must forward its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public Observable<String> login() {
        return requestLogoutIfNeed()
                .flatMap(success -> {
                    RxLog.d("login>> request login");
                    return requestLogin();
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        RxLog.d("login>> doOnSubscribe");
                        mIsLoginBusy = true;
                    }
                })
                .doFinally(() -> {
                    RxLog.d("login>> doFinally");
                    mIsLoginBusy = false;
                })
                ;
    }

    public Observable<Boolean> logout() {
        RxLog.d("logout>> request logout");
        return requestLogout()
                .doOnNext(success -> {
                    // Firebase sign-out runs after the provider reports, even when the emitted
                    // value is false.
                    mFirebaseAuth.signOut();
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        RxLog.d("logout>> doOnSubscribe");
                        mIsLogoutBusy = true;
                    }
                })
                .doFinally(() -> {
                    RxLog.d("logout>> doFinally");
                    mIsLogoutBusy = false;
                })
                ;
    }

    public boolean isAuthBusy() {
        return mIsLoginBusy || mIsLogoutBusy;
    }

    /**
     * Must emit the Firebase ID token and complete, or emit an error; the Google subclass routes
     * through handleSocialNetworkAccessToken to do so.
     */
    protected abstract Observable<String> requestLogin();

    protected abstract Observable<Boolean> requestLogout();

    protected abstract boolean isLoggedIn();

    /**
     * Asynchronous: returns at once, and the emitter is driven only from the completion listener,
     * either continuing to the token fetch or erroring with RxAuthException wrapping the Task's
     * exception.
     */
    protected void handleSocialNetworkAccessToken(AuthCredential credential, Emitter<String> emitter) {
        RxLog.d("handleSocialNetworkAccessToken>> start signInWithCredential");
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            RxLog.d("signInWithCredential:success");
                            // After a successful sign-in the current user is the one just signed
                            // in, so the token fetched below belongs to it.
                            FirebaseUser user = mFirebaseAuth.getCurrentUser();
                            handleFirebaseIdToken(user, emitter);
                        } else {
                            RxLog.e(task.getException(), "signInWithCredential:failure");
                            emitter.onError(new RxAuthException(task.getException()));
                        }
                    }
                });
    }

    private void handleFirebaseIdToken(FirebaseUser user, Emitter<String> emitter) {
        RxLog.d("handleFirebaseAccessToken>> email = %s", user.getEmail());
        RxLog.d("handleFirebaseAccessToken>> Uid = %s", user.getUid());

        // Passing true forces a refresh, so a newly issued token is emitted rather than a cached
        // one.
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            RxLog.d("handleFirebaseIdToken>> idToken received");
                            // Exactly one token is emitted, followed by completion.
                            emitter.onNext(idToken);
                            emitter.onComplete();
                        } else {
                            RxLog.e(task.getException(), "handleFirebaseIdToken>> get idToken is failed");
                            emitter.onError(new RxAuthException(task.getException()));
                        }
                    }
                });
    }


    /**
     * Emits true straight away when isLoggedIn() is false; otherwise emits the provider's sign-out
     * result after also signing out of Firebase.
     */
    private Observable<Boolean> requestLogoutIfNeed() {
        if (isLoggedIn()) {
            RxLog.d("Already logged, please check isLoggedIn() method");
            return requestLogout()
                    .doOnNext(success -> {
                        mFirebaseAuth.signOut();
                    });
        } else {
            return Observable.just(true);
        }
    }

}
