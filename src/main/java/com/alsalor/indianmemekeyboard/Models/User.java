/*
 * Keeps one shared User for the process and fills it with device details, a push token, a device
 * ID and a last-used time. getCurrentUserObject creates the shared instance on its first call and
 * refreshes those fields on every call. It takes the token from the argument, else from
 * preferences, else from FirebaseInstanceId. syncUserInfo needs a stored CURRENT_USER_ID; it
 * listens to that user's database node and replaces sharedUser with each snapshot, so later
 * readers see the server copy. The no-argument constructor lets the database mapper build User
 * objects.
 */
package com.alsalor.indianmemekeyboard.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.alsalor.indianmemekeyboard.Utilities.AppConstants;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class User {

    /**
     * getCurrentUserObject changes this object in place, while syncUserInfo's listener replaces it
     * with a new one.
     */
    public static User sharedUser;
    public static String userID;
    private static final String TAG = "USER";
    public String userName;
    public String firebseUID;
    public HashMap<String, Boolean> userFavorites;
    public Boolean notificationsEnabled;
    public String deviceID;
    public String deviceToken;
    public String deviceBrand;
    public String deviceName;
    public String deviceManufacturer;
    public String deviceOSVersion;
    public String appVersion;
    public String referralInviteCode;
    public String referredBy;
    public String lastUsedTime;


    public User() {
    }

    /**
     * With no shared user yet, this delegates with a null token, so the token comes from
     * preferences or the instance ID.
     */
    private static User getSharedUser(Context context) {
        if (sharedUser == null) {
            return getCurrentUserObject(null, context);
        }
        return sharedUser;
    }

    public static User getCurrentUserObject(String token, Context context) {

        if (sharedUser == null) {
            sharedUser = new User();
        }

        if (token != null) {
            sharedUser.deviceToken = token;
        } else {
            // Prefer the token stored on refresh, fall back to the instance id
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The null default tells a missing key apart; once the key is known to exist, the
            // second read returns the stored token.
            if (preferences.getString("FCM_TOKEN", null) != null) {
                sharedUser.deviceToken = preferences.getString("FCM_TOKEN", "");
            } else {
                // getToken may return null when no token has been generated yet.
                sharedUser.deviceToken = FirebaseInstanceId.getInstance().getToken();
            }
        }
        sharedUser.deviceBrand = Build.BRAND;
        sharedUser.deviceName = Build.MODEL;
        sharedUser.deviceManufacturer = Build.MANUFACTURER;
        sharedUser.deviceOSVersion = String.valueOf(Build.VERSION.SDK_INT);
        sharedUser.appVersion = "2.3-user";
        // Build.USER is the name recorded for the system build, not the person using the device.
        sharedUser.userName = Build.USER;
        sharedUser.notificationsEnabled = true;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no Android_ID stored, a new random UUID is made on each call and is not saved, so
        // deviceID can change from one call to the next.
        sharedUser.deviceID = sharedPreferences.getString("Android_ID",
                UUID.randomUUID().toString());
        // Stored as Date.toString() text in the device's default time zone, not as a number.
        sharedUser.lastUsedTime = String.valueOf(Calendar.getInstance().getTime());
        return sharedUser;
    }

    public static void syncUserInfo(Context context) {
        String currentUserID;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            currentUserID = preferences.getString("CURRENT_USER_ID", null);
            // Without a stored CURRENT_USER_ID nothing is fetched and sharedUser stays as it is.
            if (currentUserID != null) {
                // addValueEventListener fires once with the current value and again after each
                // later change, so sharedUser is replaced every time the node changes.
                FirebaseDatabase.getInstance()
                        .getReference(AppConstants.getUsersCollection())
                        .child(currentUserID)
                        .orderByPriority()
                        .addValueEventListener(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A missing node yields null, which sets sharedUser to null; the
                                // next getCurrentUserObject call then builds a fresh one.
                                User.sharedUser = dataSnapshot.getValue(User.class);
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                // Failed to read value
                                Log.e(TAG, "Failed to read app title value.", error.toException());
                            }
                        });
            }
        } catch (Exception e) {
            // Only exceptions thrown while setting up the query reach this handler; read errors
            // arrive later in onCancelled.
            com.crashlytics.android.Crashlytics.logException(e);
        }

    }
}
