package com.google.android.gms.common;

/**
 * Stand-in for a Play-services connection result: e() is its error message. The stand-in client
 * never fails to connect, so none is made.
 */
public class b_2 {

    private final String errorMessage;

    public b_2(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String e() {
        return errorMessage;
    }
}
