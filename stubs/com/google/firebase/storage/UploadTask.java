// Stand-in for a Firebase Storage upload (putFile) into the local bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(TaskSnapshot snapshot, Exception error) {
        super(snapshot, error);
    }

    public static class TaskSnapshot {

        private final File stored;
        private final StorageMetadata metadata = new StorageMetadata();

        TaskSnapshot(File stored) {
            this.stored = stored;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }

        /** The stored file's file:// uri. */
        public Uri getDownloadUrl() {
            return Uri.fromFile(stored);
        }
    }
}
