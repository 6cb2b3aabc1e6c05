// Stand-in for Firebase Realtime Database's exception: a refused read, or a value that cannot be
// stored or converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
