package com.google.android.gms.common.api;

/**
 * Stand-in for a Play-services call status: isSuccess() tells whether the call succeeded.
 */
public class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{success=" + success + "}";
    }
}
