/*
 * Shows the app's privacy policy as a web page in a WebView, with a progress dialog until the page
 * finishes loading. It also logs a view event and sets a title styled with the regular font.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.StyledTypefaceSpan;
import com.alsalor.indianmemekeyboard.Utilities.Utils;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle privacyBundle = new Bundle();
        privacyBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_PRIVACY");
        privacyBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_PRIVACY");
        privacyBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "APP_PRIVACY");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, privacyBundle);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getResources().getString(R.string.privacy_policy);

            // The localized title is used both as the analytics screen name and as the screen
            // class.
            firebaseAnalytics.setCurrentScreen(this, title, title);
            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            SS.setSpan(new StyledTypefaceSpan("", Utils.getRegularFont(this)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            getSupportActionBar().setTitle(SS);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        WebView webView = findViewById(R.id.privacyPolicyWebView);
        // Loads the fixed privacy policy page.
        webView.loadUrl("https://app-policy.example/privacypolicy.html");

        // The dialog opened here is closed only by onPageFinished on the client set below.
        Utils.showProgressDialog(this, "Loading...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog once the page has loaded.
                Utils.dismissProgressDialog();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes the activity.
        finish();
        return true;
    }
}
