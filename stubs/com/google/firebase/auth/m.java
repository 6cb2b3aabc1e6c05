package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Authentication user: a() is the uid.
 */
public class m {

    private final String uid;

    m(String uid) {
        this.uid = uid;
    }

    public String a() {
        return uid;
    }
}
