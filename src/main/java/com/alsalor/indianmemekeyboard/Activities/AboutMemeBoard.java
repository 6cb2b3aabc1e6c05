/*
 * Shows the static about screen. It loads the about layout and sets the action-bar title in the
 * app's regular font, using the same string for the title and the analytics screen name. It then
 * reports a VIEW_ITEM event to Firebase Analytics.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

public class AboutMemeBoard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_memeboard);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Any exception while styling the action bar is sent to Crashlytics instead of ending
        // onCreate. One example is getSupportActionBar() returning null when the theme has no
        // action bar. The analytics event below is still logged in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String memeStr = getResources().getString(R.string.about_memeboard);
            mFirebaseAnalytics.setCurrentScreen(this,memeStr, memeStr);
            SpannableStringBuilder SS = new SpannableStringBuilder(memeStr);
            // The span runs from 0 to the full length, so every character of the title gets the
            // regular font.
            SS.setSpan (new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, memeStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
        }catch (Exception e){
            Crashlytics.logException(e);
        }



        // All three parameters carry the same fixed label, which marks the VIEW_ITEM event as
        // coming from this screen.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_ABOUT");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_ABOUT");
        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_ABOUT");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analyticsBundle);

    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just finish the activity.
        finish();
        return true;
    }
}
