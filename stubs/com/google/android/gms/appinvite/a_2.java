package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.f;

/**
 * Stand-in for the App Invites API: a is the API to add to the client; b.a(client, activity,
 * autoLaunchDeepLink) looks for an invitation in the activity's launching intent. The result
 * (delivered on the main looper) succeeds, with that intent, only when the intent carries a
 * non-empty string extra {@link e#INVITATION_ID_EXTRA}; otherwise it reports none. Deep links are
 * never launched.
 */
public class a_2 {

    public static final Object a = "AppInvite.API";

    public static final InvitationApi b = new InvitationApi();

    public static class InvitationApi {

        public PendingResult<d_2> a(f client, Activity activity, boolean autoLaunchDeepLink) {
            Intent launchIntent = activity.getIntent();
            if (launchIntent != null && e.b(launchIntent) != null) {
                return new PendingResult<>(new d_2(new Status(true), launchIntent));
            }
            return new PendingResult<>(new d_2(new Status(false), null));
        }
    }
}
