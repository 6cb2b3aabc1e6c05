// Stand-in for a Firebase Realtime Database reference: a path of the in-process database that
// can be written (setValue, updateChildren), extended (child, push) and listened to.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, false, null);
    }

    /** "a/b" goes two levels down. */
    public DatabaseReference child(String child) {
        return new DatabaseReference(FirebaseDatabase.childPath(path, child));
    }

    /** A child under a new key that sorts after every earlier key. Nothing is written. */
    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last path segment, null for the root. */
    public String getKey() {
        return key();
    }

    /**
     * setValue: replaces the node. A map is stored as its entries, any other object as its public
     * fields; null values are skipped, and null itself removes the node.
     */
    public void setValue(Object value) {
        // Returns nothing here, while the real setValue returns a Task that completes once the
        // server has the write.
        FirebaseDatabase.write(path, value);
    }

    /** Writes only the given children (a null value removes that child). */
    public void updateChildren(Map<String, Object> values) {
        FirebaseDatabase.update(path, values);
    }
}
