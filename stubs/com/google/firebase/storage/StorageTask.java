// Stand-in for a Firebase Storage transfer task. The transfer has finished when the task is
// made; listeners are still answered later, by posting to the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Unlike Firebase's StorageTask, which is a gms Task, this has no getResult, isComplete or
 * completion listeners.
 */
public abstract class StorageTask<TSnapshot> {

    private final TSnapshot snapshot;
    private final Exception error;

    StorageTask(TSnapshot snapshot, Exception error) {
        this.snapshot = snapshot;
        this.error = error;
    }

    /** The listener is called with the snapshot if the transfer succeeded. */
    public StorageTask<TSnapshot> addOnSuccessListener(final OnSuccessListener<? super TSnapshot> listener) {
        if (error == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(snapshot);
                }
            });
        }
        return this;
    }

    /** The listener is called with the exception if the transfer failed. */
    public StorageTask<TSnapshot> addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(error);
                }
            });
        }
        return this;
    }

    /** The finished transfer's snapshot (null after a failure). */
    public TSnapshot getSnapshot() {
        return snapshot;
    }
}
