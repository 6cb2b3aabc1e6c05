// Stand-in for Play services tasks' failure listener: called with the task's exception once the
// task has failed (on the main thread).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
