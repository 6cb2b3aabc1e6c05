package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the App Invites lookup result: getStatus() (success only when an
 * invitation was found), getInvitationIntent() the intent that carries it (null when none).
 */
public class AppInviteInvitationResult {

    private final Status status;
    private final Intent invitationIntent;

    AppInviteInvitationResult(Status status, Intent invitationIntent) {
        this.status = status;
        this.invitationIntent = invitationIntent;
    }

    public Status getStatus() {
        return status;
    }

    public Intent getInvitationIntent() {
        return invitationIntent;
    }
}
