/*
 * Exception that sign-in failures reach a subscriber as. Message and cause go up to
 * RxAuthException, and the reason is set once in a constructor and never changes. toString adds
 * the reason and the text from toStringCauseIfExists.
 */
package com.elvatia.rxandroidauth2.exception;

/**
 * A failed Google sign-in. The reason tells a user cancel apart from a real failure, which has
 * no reason and carries its cause instead.
 */
public class GoogleAuthException extends RxAuthException {

    public enum Reason {
        CANCEL
    }

    private final Reason mReason;

    public GoogleAuthException(String message, Reason reason) {
        super(message);
        this.mReason = reason;
    }

    public GoogleAuthException(String message, Throwable cause) {
        super(message, cause);
        this.mReason = null;
    }

    public Reason getReason() {
        return mReason;
    }

    @Override
    public String toString() {
        // A failure built from a cause prints reason=null, followed by the cause text.
        return "GoogleAuthException{message=" + getMessage() + ", reason=" + mReason
                + toStringCauseIfExists() + "}";
    }

}
