package com.google.firebase.auth;

import com.google.android.gms.f.j;

import java.util.UUID;

/**
 * Stand-in for Firebase Authentication: c() signs in anonymously (the first call makes a user
 * with a generated uid, kept for the process; later calls return the same user) and returns a
 * task that completes successfully on the main looper; a() is the signed-in user, or null before
 * the first sign-in.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private m currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized m a() {
        return currentUser;
    }

    public j<c_2> c() {
        m user;
        synchronized (this) {
            if (currentUser == null) {
                currentUser = new m(UUID.randomUUID().toString().replace("-", ""));
            }
            user = currentUser;
        }
        j<c_2> task = new j<>();
        task.complete(new c_2(user));
        return task;
    }
}
