package com.google.android.gms.tasks;

/**
 * Stand-in for the Play-services OnCompleteListener: onComplete(task) is called on the main looper when
 * the task completes.
 */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
