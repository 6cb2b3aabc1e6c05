// Stand-in for a Firebase Storage reference: a path inside the local bucket folder. Transfers
// copy files at once and report to their listeners on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** "/a/b.png" and "a/b.png" name the same object. */
    public StorageReference child(String child) {
        StringBuilder result = new StringBuilder(path);
        for (String segment : child.split("/")) {
            if (segment.length() > 0) {
                if (result.length() > 0) {
                    result.append('/');
                }
                result.append(segment);
            }
        }
        return new StorageReference(result.toString());
    }

    /** Copies the stored object out; fails when there is none. */
    public FileDownloadTask getFile(File destination) {
        try {
            File stored = storedFile();
            if (!stored.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + path);
            }
            Files.copy(stored.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (IOException | RuntimeException e) {
            destination.delete();
            return new FileDownloadTask(null, e);
        }
    }

    /** Copies a file:// uri's (or a plain path's) content in; fails when it is missing. */
    public UploadTask putFile(Uri uri) {
        try {
            File source;
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                source = new File(uri.getPath());
            } else {
                throw new IOException("Only file:// uris can be uploaded: " + uri);
            }
            if (!source.isFile()) {
                throw new FileNotFoundException("No file at " + uri);
            }
            File stored = storedFile();
            stored.getParentFile().mkdirs();
            Files.copy(source.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(new UploadTask.TaskSnapshot(stored), null);
        } catch (IOException | RuntimeException e) {
            return new UploadTask(null, e);
        }
    }

    /** The object's file in the bucket folder; paths that would leave the folder are refused. */
    private File storedFile() throws IOException {
        File bucket = FirebaseStorage.bucketFolder().getCanonicalFile();
        File file = new File(bucket, path).getCanonicalFile();
        if (path.length() == 0 || !file.getPath().startsWith(bucket.getPath() + File.separator)) {
            throw new IOException("Not an object path: " + path);
        }
        return file;
    }
}
