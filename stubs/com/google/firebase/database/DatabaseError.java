// Stand-in for Firebase Realtime Database's error: why a read was cancelled. The in-process
// database refuses no read, so nothing makes one yet.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
