/*
 * Reacts to a new push token by logging it, saving it under FCM_TOKEN in the default preferences
 * and attaching it to the shared User. If a CURRENT_USER_ID is already saved, the user's last-used
 * time is updated on the server under that ID. Otherwise a new user record is created and the ID
 * returned by FirebaseHelper.createUser is saved as CURRENT_USER_ID.
 */
package com.alsalor.indianmemekeyboard.Services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alsalor.indianmemekeyboard.Models.User;
import com.alsalor.indianmemekeyboard.favorites.FirebaseHelper;

public class MemeBoardFCMIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MemeBoardFCMIDService", "Refreshed token: " + refreshedToken);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FCM_TOKEN", refreshedToken);
        // The token is stored before saveTokenForUser runs, so later getCurrentUserObject calls
        // with a null token read this value.
        editor.apply();

        saveTokenForUser(refreshedToken);
    }

    private void saveTokenForUser(String refreshedToken) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Whether CURRENT_USER_ID exists decides the branch, so a user record is created only
        // while no ID is stored.
        if (sharedPreferences.getString("CURRENT_USER_ID", null) != null) {
            User currentUser = User.getCurrentUserObject(refreshedToken, this);
            FirebaseHelper.updateLastUsedTime(currentUser, sharedPreferences.getString("CURRENT_USER_ID", ""));
        } else {
            User currentUser = User.getCurrentUserObject(refreshedToken, this);
            // A null ID from createUser makes putString remove the key, so the next token refresh
            // takes this branch again.
            editor.putString("CURRENT_USER_ID", FirebaseHelper.createUser(currentUser));
            editor.apply();
        }
    }
}
