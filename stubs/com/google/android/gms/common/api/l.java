package com.google.android.gms.common.api;

/**
 * Stand-in for the Play-services result callback: a(result) is called on the main looper.
 */
public interface l<R> {
    void a(R result);
}
