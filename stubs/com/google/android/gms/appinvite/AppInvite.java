package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the App Invites API: API is the API to add to the client;
 * AppInviteApi.getInvitation(client, activity, autoLaunchDeepLink) looks for an invitation in the
 * activity's launching intent. The result (delivered on the main looper) succeeds, with that
 * intent, only when the intent carries a non-empty string extra
 * {@link AppInviteReferral#INVITATION_ID_EXTRA}; otherwise it reports none. Deep links are never
 * launched.
 */
public class AppInvite {

    public static final Object API = "AppInvite.API";

    public static final InvitationApi AppInviteApi = new InvitationApi();

    public static class InvitationApi {

        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            Intent launchIntent = activity.getIntent();
            if (launchIntent != null && AppInviteReferral.getInvitationId(launchIntent) != null) {
                return new PendingResult<>(new AppInviteInvitationResult(new Status(true), launchIntent));
            }
            return new PendingResult<>(new AppInviteInvitationResult(new Status(false), null));
        }
    }
}
