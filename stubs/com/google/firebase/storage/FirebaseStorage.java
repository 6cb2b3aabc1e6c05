// Stand-in for Firebase Storage: the bucket is a local folder, named by the system property
// "firebase.storage.dir" (default: java.io.tmpdir + "/firebase-storage"), read at each transfer.
// Every gs:// bucket url leads to that one folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** "gs://bucket/path": the reference for the path part. */
    public StorageReference getReferenceFromUrl(String url) {
        if (url == null || !url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// url: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return getReference().child(slash < 0 ? "" : rest.substring(slash + 1));
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File bucketFolder() {
        return new File(System.getProperty(DIR_PROPERTY,
                System.getProperty("java.io.tmpdir") + File.separator + "firebase-storage"));
    }
}
