package com.google.firebase.auth;

/**
 * Stand-in for the Firebase Authentication sign-in result: the user that signed in.
 */
public class c_2 {

    private final m user;

    c_2(m user) {
        this.user = user;
    }
}
