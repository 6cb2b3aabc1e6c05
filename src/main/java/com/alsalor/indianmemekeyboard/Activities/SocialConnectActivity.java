/*
 * Links to the app's Facebook, Twitter and Instagram pages. Each button logs a VIEW_ITEM event,
 * then reads a URL from MemeApplication's remote config and opens it with ACTION_VIEW. If the
 * platform's native app is installed, the app-specific config key is used; otherwise, or when that
 * attempt fails, the web URL key is used. The title is the literal "Connect with us", styled with
 * the regular font.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeApplication;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

public class SocialConnectActivity extends AppCompatActivity {

    /**
     * Shared by the three click handlers to log which social page was tapped.
     */
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_connect);

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, "Connect with us", "Connect with us");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SpannableStringBuilder SS = new SpannableStringBuilder("Connect with us");
        // The span covers the whole literal title, so it all uses the regular font.
        SS.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, "Connect with us".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        getSupportActionBar().setTitle(SS);

        ImageButton facebook = findViewById(R.id.facebookPage);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle faceBookBundle = new Bundle();
                faceBookBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "FACEBOOK_PAGE_TAPPED");
                faceBookBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FACEBOOK_PAGE_TAPPED");
                faceBookBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "FACEBOOK_PAGE_TAPPED");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, faceBookBundle);

                try {
                    // getPackageInfo throws when the Facebook app is not installed, which sends
                    // control to the web URL in the catch.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    // Any exception here, including from starting the app URL, also falls back to
                    // the web URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getFacebookPageIdKey()))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getFacebookPageIdWebKey()))));
                }
            }
        });

        ImageButton twitter = findViewById(R.id.twitterPage);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle twitterBundle = new Bundle();
                twitterBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "TWITTER_PAGE_TAPPED");
                twitterBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TWITTER_PAGE_TAPPED");
                twitterBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "TWITTER_PAGE_TAPPED");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, twitterBundle);

                Intent intent = null;
                try {
                    // An intent is built on either path and started once after the try, so only
                    // the app path gets the new-task flag.
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getTwitterPageIdKey())));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e) {
                    // Runs when the Twitter app is missing or the app intent could not be built,
                    // and uses the web URL key instead.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getTwitterPageIdWebKey())));
                }
                startActivity(intent);
            }
        });

        ImageButton instagram = findViewById(R.id.instagramPage);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle instagramBundle = new Bundle();
                instagramBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "INSTAGRAM_TAPPED");
                instagramBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "INSTAGRAM_TAPPED");
                instagramBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "INSTAGRAM_TAPPED");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, instagramBundle);

                Uri uri = Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getInstagramIdKey()));
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

                // Limits the intent to the Instagram app; without that app installed,
                // startActivity throws ActivityNotFoundException.
                instagramIntent.setPackage("com.instagram.android");

                try {
                    startActivity(instagramIntent);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the Instagram web URL from remote config in a browser intent
                    // that has no package set.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((MemeApplication) getApplication()).remoteConfig.getString(AppConstants.getInstagramIdWebKey()))));
                }

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes the activity and reports the event as handled.
        finish();
        return true;
    }
}
