package com.google.android.gms.common;

/**
 * Stand-in for a Play-services connection result: getErrorMessage() is its error message. The stand-in client
 * never fails to connect, so none is made.
 */
public class ConnectionResult {

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
