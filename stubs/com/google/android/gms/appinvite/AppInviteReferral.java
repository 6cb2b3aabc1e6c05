package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for the App Invites referral reader: getInvitationId(intent) is the invitation id the intent carries
 * in the string extra {@link #INVITATION_ID_EXTRA}, or null when it carries none (or an empty one).
 */
public class AppInviteReferral {

    /** The intent extra that holds an invitation id (test hook: put it on the launching intent). */
    public static final String INVITATION_ID_EXTRA = "com.google.android.gms.appinvite.INVITATION_ID";

    public static String getInvitationId(Intent intent) {
        String invitationId = intent.getStringExtra(INVITATION_ID_EXTRA);
        return invitationId == null || invitationId.isEmpty() ? null : invitationId;
    }
}
