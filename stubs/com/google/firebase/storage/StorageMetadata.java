// Stand-in for a stored object's metadata: the callers only check that a finished upload has it.
package com.google.firebase.storage;

/**
 * Has no getters, unlike Firebase's metadata.
 */
public class StorageMetadata {

    StorageMetadata() {
    }
}
