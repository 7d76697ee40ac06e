/*
 * Unchecked exception for authentication failures; its constructors pass straight through to
 * RuntimeException, usually wrapping a failed Task's exception.
 */
package com.elvatia.rxandroidauth2.exception;

public class RxAuthException extends RuntimeException {

  public RxAuthException() {
    super();
  }

  public RxAuthException(String message) {
    super(message);
  }

  public RxAuthException(Throwable cause) {
    super(cause);
  }

  public RxAuthException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Builds a ", cause=..." suffix from the cause's toString(), or returns an empty string when no
   * cause is set.
   */
  String toStringCauseIfExists() {
    Throwable cause = getCause();
    return cause != null ? ", cause=" + cause.toString() : "";
  }

}
