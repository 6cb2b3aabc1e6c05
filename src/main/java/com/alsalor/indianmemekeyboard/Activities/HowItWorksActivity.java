/*
 * Shows the tutorial pages with a dot indicator and logs TUTORIAL_BEGIN on every creation. Opening
 * the screen marks the tutorial as seen in preferences. Through firstRun it also decides whether
 * the skip button restarts the app at the categories screen or just closes and returns to the
 * caller. onSaveInstanceState carries firstRun across recreation, because after the first creation
 * the preference alone would read as already seen.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.adapters.HowItWorksPagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class HowItWorksActivity extends AppCompatActivity {

    /**
     * Kept as a field so the skip button's listener can log TUTORIAL_COMPLETE with it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * True only when this screen is the first showing of the tutorial. False on later visits.
     */
    private boolean firstRun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(HowItWorksActivity.this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_HOW_IT_WORKS");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_HOW_IT_WORKS");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "APP_HOW_IT_WORKS");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, bundle);

        //Show How it works
        ViewPager howItWorksViewPager = (ViewPager) findViewById(R.id.howItWorksViewPager);
        HowItWorksPagerAdapter pagerAdapter = new HowItWorksPagerAdapter(getSupportFragmentManager(), this);
        howItWorksViewPager.setAdapter(pagerAdapter);

        CirclePageIndicator howItWorksDotIndicator = (CirclePageIndicator) findViewById(R.id.hotItWorksDotIndicator);
        howItWorksDotIndicator.setViewPager(howItWorksViewPager);

        //Let the window draw the status bar background itself
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Needed for setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //Dark gray status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.DKGRAY);
        }

        //Check if this is the first time the tutorial is being shown

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean tutorialShown = sharedPreferences.getBoolean(AppConstants.shownTutorialFirstTimeKey, false);
        // The flag is written as soon as the tutorial opens, not on completion, so leaving by any
        // route counts as shown. firstRun keeps the state from the moment of opening, across a
        // recreation too.
        if (!tutorialShown || (savedInstanceState != null && savedInstanceState.getBoolean("firstRun"))) {
            firstRun = true;
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.putBoolean(AppConstants.shownTutorialFirstTimeKey, true);
            e.apply();
        }

        //Skip tutorial
        Button skipTutorialButton = (Button) findViewById(R.id.skipButton);
        skipTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "APP_HOW_IT_WORKS");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_HOW_IT_WORKS");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "APP_HOW_IT_WORKS");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, bundle);
                // First run: start the categories screen as the root of a fresh task.
                // FLAG_ACTIVITY_CLEAR_TASK, which works only together with FLAG_ACTIVITY_NEW_TASK,
                // removes this screen and any earlier onboarding screens, so Back cannot return to
                // them.
                if (firstRun) {
                    Intent intent = new Intent(HowItWorksActivity.this, MemeCategoriesActivity.class);
                    startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                } else {
                    // Later visits just close, returning to whichever screen opened the tutorial.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate's firstRun condition after recreation.
        outState.putBoolean("firstRun", firstRun);
    }
}
