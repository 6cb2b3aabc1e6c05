package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the App Invites lookup result: a() the status (success only when an invitation was
 * found), b() the intent that carries it (null when none).
 */
public class d_2 {

    private final Status status;
    private final Intent invitationIntent;

    d_2(Status status, Intent invitationIntent) {
        this.status = status;
        this.invitationIntent = invitationIntent;
    }

    public Status a() {
        return status;
    }

    public Intent b() {
        return invitationIntent;
    }
}
