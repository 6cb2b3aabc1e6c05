// Stand-in for a Firebase Storage download (getFile) out of the local bucket folder.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(TaskSnapshot snapshot, Exception error) {
        super(snapshot, error);
    }

    /**
     * Holds no byte counts, unlike Firebase's snapshot.
     */
    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
