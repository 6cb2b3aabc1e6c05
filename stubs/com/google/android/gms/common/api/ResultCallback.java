package com.google.android.gms.common.api;

/**
 * Stand-in for the Play-services result callback: onResult(result) is called on the main looper.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
