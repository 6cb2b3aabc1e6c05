package com.google.android.gms.f;

/**
 * Stand-in for the Play-services OnCompleteListener: a(task) is called on the main looper when
 * the task completes.
 */
public interface e<T> {
    void a(j<T> task);
}
