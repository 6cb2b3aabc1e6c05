/*
 * Runs the onboarding screen. It reads any pending app invitation and records who referred this
 * user, signs in to Firebase anonymously, stores the device's ANDROID_ID, asks for storage
 * permission, and shows a paged introduction. Two paths drive progress, onResume and the
 * INPUT_METHOD_CHANGED receiver, and both call navigateToNextScreen, which checks
 * MemeApplication's keyboard state. Once the keyboard is the default, the showGettingStartedKey
 * flag is saved, so later launches go straight from onResume to the categories screen. Every
 * unregister path checks the receiver field for null and then clears it, so each registration is
 * unregistered at most once.
 */
package com.alsalor.indianmemekeyboard.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.alsalor.indianmemekeyboard.Models.Invites;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.R;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;
import com.alsalor.indianmemekeyboard.Utilities.MemeApplication;
import com.alsalor.indianmemekeyboard.adapters.MainPagerAdapter;
import com.alsalor.indianmemekeyboard.favorites.DataCallback;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Onboarding screen. It waits until the keyboard is both enabled and chosen as the default input
 * method, then moves on. Connection failures from the invite client arrive in onConnectionFailed
 * below and are only logged.
 */
public class GettingStartedActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Non-null exactly while the receiver is registered. Every unregister site checks it and then
     * sets it to null.
     */
    private BroadcastReceiver inputMethodReceiver;
    private PagerAdapter pagerAdapter;
    /**
     * Starts false and is read only by onRequestPermissionsResult.
     */
    private boolean rationaleShown = false;
    /**
     * Assigned on the background thread in signInAnonymously and read again in the completion
     * listener.
     */
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getting_started);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // enableAutoManage ties the client to this FragmentActivity's lifecycle, so it connects
        // and disconnects along with the screen. Passing this as the failure listener sends
        // connection errors to onConnectionFailed.
        com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .addApi(com.google.android.gms.appinvite.AppInvite.API)
                .enableAutoManage(this, this)
                .build();
        mFirebaseAnalytics.setCurrentScreen(this, "Getting Started", "Getting Started");

        // The third argument, true, lets the invite API launch a pending invitation's deep link
        // automatically. The callback runs whether or not an invitation exists, and only a
        // successful status carries an invitation intent.
        com.google.android.gms.appinvite.AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, true)
                .setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
                    @Override
                    public void onResult(AppInviteInvitationResult result) {
                        try {
                            Log.d("GettingStartedActivity",
                                    "getInvitation:onResult:" + result.getStatus());
                            if (result.getStatus().isSuccess()) {
                                final String invitationId = AppInviteReferral.getInvitationId(result.getInvitationIntent());

                                Log.v("GettingStartedActivity", "invitationId: " + invitationId);

                                // Looks up the invitation record. Its userID is the user who sent
                                // the invite.
                                FirebaseHelper.fetchInvites(invitationId, new DataCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Invites invites = (Invites) data;
                                        Log.v("GettingStartedActivity", "invites: " + invites);
                                        Log.v("GettingStartedActivity", "user id: " + invites.userID);

                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GettingStartedActivity.this);
                                        String currentUserID = sharedPreferences.getString("CURRENT_USER_ID", null);
                                        // A referral is saved only when this install already has a
                                        // stored user id. Without one, nothing is written.
                                        if (currentUserID != null) {

                                            //Save referrer info to Firebase
                                            User user = User.getCurrentUserObject(null, GettingStartedActivity.this);
                                            user.referralInviteCode = invitationId;
                                            user.referredBy = invites.userID;
                                            // Copies the referral onto the current User object
                                            // before writing it under the stored id. This second
                                            // read of CURRENT_USER_ID returns the same non-null
                                            // value checked above.
                                            FirebaseHelper.updateReferral(user, sharedPreferences.getString("CURRENT_USER_ID", ""));

                                            Log.v("GettingStartedActivity", "Updated referall code");
                                        }
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any exception thrown in this callback is reported to Crashlytics
                            // instead of crashing the screen.
                            com.crashlytics.android.Crashlytics.logException(e);
                        }
                    }
                });

        // Register Broadcast receiver to check if keyboard is enabled
        IntentFilter filter = new IntentFilter("android.intent.action.INPUT_METHOD_CHANGED");
        // Stays registered until navigateToNextScreen sees the default keyboard, until onResume
        // leaves because onboarding is already done, or until the screen is destroyed.
        this.inputMethodReceiver = new InputMethodChangeReceiver();
        registerReceiver(inputMethodReceiver, filter);

        // Initiate Pager adapter
        ViewPager gettingStartedPager = (ViewPager) findViewById(R.id.gettingStartedPager);
        // Kept as a field so navigateToNextScreen can call notifyDataSetChanged() on it when the keyboard becomes
        // enabled.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        gettingStartedPager.setAdapter(pagerAdapter);

        CirclePageIndicator gettingStartedDotIndicator = (CirclePageIndicator) findViewById(R.id.gettingStartedDotIndicator);
        gettingStartedDotIndicator.setViewPager(gettingStartedPager);

        //Let the window draw the status bar background itself
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //Dark gray status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.DKGRAY);
        }

        // Request Storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permission checks exist only from Marshmallow on. Older versions grant
            // permissions at install time, so no prompt appears there.
            int storagePermissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The explanation dialog comes first. Its OK button makes the actual request and
                // its Cancel button closes the screen.
                showPermissionRationale();
            }
        }

        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Rewritten with the device's ANDROID_ID on every creation of this screen.
        e.putString("Android_ID", android_id);
        e.apply();

        // Started last and runs independently of the keyboard checks.
        signInAnonymously();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.d("GettingStartedActivity", "Getting started value " + sharedPreferences.getBoolean(AppConstants.showGettingStartedKey, false));
        boolean shownGettingStarted = sharedPreferences.getBoolean(AppConstants.showGettingStartedKey, false);
        // Onboarding already finished on an earlier run: jump to the categories screen and remove
        // this one from the back stack.
        if (shownGettingStarted) {
            Intent intent = new Intent(this, MemeCategoriesActivity.class);
            try {
                // Unregistering a receiver that is no longer registered throws. The exception is
                // only reported.
                if (inputMethodReceiver != null) {
                    unregisterReceiver(inputMethodReceiver);
                    inputMethodReceiver = null;
                }
            } catch (Exception e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }

            startActivity(intent);
            finish();
        } else {
            // Checked on every resume as well as on broadcasts, so returning from system settings
            // with the keyboard enabled moves the flow on.
            navigateToNextScreen();
        }
    }

    @Override
    protected void onDestroy() {
        // Null when an earlier path has already unregistered. Unregistering the same receiver
        // twice would throw IllegalArgumentException.
        if (inputMethodReceiver != null) {
            unregisterReceiver(inputMethodReceiver);
            inputMethodReceiver = null;
        }
        super.onDestroy();
    }

    private void signInAnonymously() {
        // AsyncTask.execute runs the Runnable on AsyncTask's shared serial background executor.
        // The sign-in task's completion listener is added without an executor, so it is delivered
        // on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                firebaseAuth = FirebaseAuth.getInstance();
                firebaseAuth.signInAnonymously().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                        FirebaseUser mFirebaseUser = firebaseAuth.getCurrentUser();
                        // No signed-in user when the sign-in failed
                        if (mFirebaseUser != null) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GettingStartedActivity.this);
                            // Links the Firebase uid to the stored user id, passing an empty
                            // string when no CURRENT_USER_ID has been saved yet.
                            FirebaseHelper.updateFirebaseID(mFirebaseUser.getUid(), sharedPreferences.getString("CURRENT_USER_ID", ""));
                        }
                    }
                });
            }
        });
    }

    /**
     * An inner, non-static class, so it can call navigateToNextScreen on this activity.
     */
    class InputMethodChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only this action, so each delivered broadcast re-runs the keyboard
            // checks.
            if (action.equals("android.intent.action.INPUT_METHOD_CHANGED")) {
                navigateToNextScreen();
            }
        }
    }

    /**
     * Two stages. An enabled keyboard calls notifyDataSetChanged() on the pager adapter. Only a default keyboard ends
     * onboarding: the flag is saved, then the user goes to HowItWorks on the first run or to the
     * categories afterwards.
     */
    private void navigateToNextScreen() {
        //Check if keyboard is enabled in app's context - will be true only if keyboard has been enabled system wide
        MemeApplication memeApplication = (MemeApplication) getApplication();
        // Example: enabled but not yet default, so the pager is refreshed and the user stays here
        // until the next broadcast or resume. Not enabled at all, so nothing changes.
        if (memeApplication.isKeyboardEnabled()) {
            pagerAdapter.notifyDataSetChanged();
            //Check if the user has selected this as input method, remove event listener and start Howitworks Activity
            if (memeApplication.isDefaultKeyboard()) {
                // Unregistered first, so a later broadcast cannot start the next screen again
                // while this one is finishing.
                if (inputMethodReceiver != null) {
                    unregisterReceiver(inputMethodReceiver);
                    inputMethodReceiver = null;
                }
                Log.d("GettingStartedActivity", "Getting started value set to true ");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor e = sharedPreferences.edit();
                // Saved before leaving, so onResume on any later launch skips onboarding.
                e.putBoolean(AppConstants.showGettingStartedKey, true);
                e.apply();
                // Routes by tutorial state. false, the first run, opens HowItWorksActivity, which
                // sets that flag itself. true goes to the categories.
                boolean shownHowItWorks = sharedPreferences.getBoolean(AppConstants.shownTutorialFirstTimeKey, false);
                if (shownHowItWorks) {
                    Intent intent = new Intent(this, MemeCategoriesActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, HowItWorksActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is PackageManager.PERMISSION_GRANTED. The request code is not checked. A cancelled
        // request delivers empty arrays and counts as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("GettingStartedActivity", "Permission: " + permissions[0] + "was " + grantResults[0]);
        } else {

            // Any denial shows either the rationale again or the settings dialog, depending on the
            // shouldShowRequestPermissionRationale check and rationaleShown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !rationaleShown) {
                showPermissionRationale();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && rationaleShown) {
                showPermissionRationale();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && rationaleShown) {
                showSettingsDialog();
            } else {
                showSettingsDialog();
            }

        }

    }

    private void requestStoragePermission() {
        // Checks the permission again, so no request is made if it was granted in the meantime.
        // The answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12324);
            }
        }

    }

    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission needed!!");
        builder.setMessage("We need storage permissions to sync images and other fancy stuff to use in your keyboard. Please allow Storage permissions in the next step!");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel ends onboarding altogether instead of going on without the permission.
                finish();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission();
            }
        });
        builder.create();
        builder.show();
    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission needed!!");
        builder.setMessage("We need storage permissions to sync images and other fancy stuff to use in your keyboard. Please allow Storage permissions in the Settings for the app to work.");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the rationale dialog, Cancel closes the screen.
                finish();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system App info page for this package, where the user can grant
                // storage by hand.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + "com.alsalor.indianmemekeyboard")));
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        // The error message is only logged. No retry and no message to the user follow.
        Log.v("GettingStartedActivity", "connectionResult: " + connectionResult.getErrorMessage());
    }
}
