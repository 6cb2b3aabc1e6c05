/*
 * Sets up the app when the process starts: it turns on disk persistence for the Firebase database,
 * creates the app folders and loads Remote Config with defaults and a fetch cached for 48 hours.
 * It also answers two keyboard questions by searching text for the package name: whether this
 * app's keyboard is the default input method and whether it is enabled.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.tasks.Task;
import com.alsalor.indianmemekeyboard.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MemeApplication extends Application {

    private static final AtomicInteger nextNotificationId = new AtomicInteger(1);

    public com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        // setPersistenceEnabled must come before any other use of the database instance, which is
        // why it runs first.
        com.google.firebase.database.FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        Utils.createAppFolders();
        setupRemoteConfig();
    }

    private void setupRemoteConfig() {
        // Get Remote Config instance.
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // 48 hours is passed as 172800 seconds. The callback calls remoteConfig.activateFetched()
        // only when task.isSuccessful() is true.
        remoteConfig.fetch(TimeUnit.HOURS.toSeconds(48))
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }

                    }
                });
    }

    public boolean isDefaultKeyboard() {

        // The value is the selected input method's ID in package/class form, so containing
        // getPackageName() means this app's keyboard is selected.
        String defaultKeyboard =
                Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);

        if (defaultKeyboard.contains(getPackageName())) {
            // Represents if current keyboard is the default one
            System.out.println("KEYBOARD ID" + defaultKeyboard);
            return true;
        } else {
            // Represents if current keyboard is not the default one

            return false;
        }
    }


    public boolean isKeyboardEnabled() {

        InputMethodManager manager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        // Searches the list's toString text, which includes each enabled method's package name, so
        // any enabled method from this package counts.
        if (list.toString().contains((getPackageName()))) {
            return true;
        }
        return false;
    }

}
