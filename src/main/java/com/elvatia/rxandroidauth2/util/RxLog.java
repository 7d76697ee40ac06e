/*
 * Each message is built with String.format before it goes to Log, so the text is made even when
 * the level is filtered out, and a literal percent sign must be written %%.
 */
package com.elvatia.rxandroidauth2.util;

import android.util.Log;

/**
 * Writes the library's log lines to android.util.Log under one tag, with String.format arguments.
 */
public final class RxLog {

    private static final String TAG = "RxAndroidAuth2";

    private RxLog() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(format, args), throwable);
    }

}
