/*
 * Carries a value or an error through two PublishRelays, since a relay cannot signal errors;
 * hasObservers() checks both.
 */
package com.elvatia.rxandroidauth2.util;

import com.jakewharton.rxrelay2.PublishRelay;

public class Output<T> {

    public final PublishRelay<T> valueRelay = PublishRelay.create();
    public final PublishRelay<Throwable> errorRelay = PublishRelay.create();

    public boolean hasObservers() {
        return valueRelay.hasObservers() || errorRelay.hasObservers();
    }

}
