package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase Authentication: signInAnonymously() (the first call makes a user with a
 * generated uid, kept for the process; later calls return the same user) returns a task that
 * completes successfully on the main looper; getCurrentUser() is the signed-in user, or null
 * before the first sign-in.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
            }
            user = currentUser;
        }
        Task<AuthResult> task = new Task<>();
        task.complete(new AuthResult(user));
        return task;
    }
}
