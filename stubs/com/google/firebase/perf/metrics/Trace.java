package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for a Firebase Performance trace: start() and stop() write the trace's name and
 * duration to Logcat (tag "FirebasePerformance").
 */
public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        startedAt = SystemClock.elapsedRealtime();
        Log.d(TAG, "trace started: " + name);
    }

    public synchronized void stop() {
        if (startedAt < 0) {
            Log.w(TAG, "trace stopped before it started: " + name);
            return;
        }
        Log.d(TAG, "trace stopped: " + name + " after " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        startedAt = -1;
    }
}
