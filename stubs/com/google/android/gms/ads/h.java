package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Mobile Ads initializer: a(context, appId) only logs.
 */
public class h {

    public static void a(Context context, String applicationId) {
        Log.d("MobileAds", "initialized for " + applicationId);
    }
}
