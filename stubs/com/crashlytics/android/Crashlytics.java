package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics: reports are written to Logcat (tag "Crashlytics") and sent nowhere.
 * The callers report a throwable as logException(t), and a message as log(message).
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal: " + throwable, throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
