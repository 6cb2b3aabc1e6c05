// Stand-in for Play services tasks' success listener: called with the task's result once the
// task has succeeded (on the main thread).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
