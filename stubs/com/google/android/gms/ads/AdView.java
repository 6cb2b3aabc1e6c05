package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Mobile Ads banner view: an empty FrameLayout that layouts can inflate;
 * loadAd(request) loads nothing, it only logs the request.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mobile Ads throws without a size and unit id.
     */
    public void loadAd(AdRequest request) {
        Log.d("AdView", "ad request received, no ad is loaded");
    }
}
