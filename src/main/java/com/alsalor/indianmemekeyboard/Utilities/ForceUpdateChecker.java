/*
 * Checks Remote Config for a forced update and, when one is needed, passes the store URL to a
 * listener. checkForUpdate sets the defaults, fetches with a 60-second cache and activates the
 * fetched values on success. Only if the force-update flag is true does it compare the configured
 * version with the installed one. Builder collects the context and the listener, and buildAndCheck
 * builds and starts the check in one call. The answer arrives later in the fetch callback, so
 * checkForUpdate returns nothing.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.alsalor.indianmemekeyboard.R;

public class ForceUpdateChecker {

    private static final String logTag = ForceUpdateChecker.class.getSimpleName();
    /**
     * Null until checkForUpdate runs; the fetch callback reads it after that.
     */
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
    private Context context;
    private UpdateListener updateListener;

    public ForceUpdateChecker(Context context, UpdateListener updateListener) {
        this.context = context;
        this.updateListener = updateListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void checkForUpdate() {
        // Get Remote Config instance.
        this.remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // With developer mode off, the fetch cache and the fetch limits stay in force.
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        this.remoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        this.remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // 60L is the cache expiry in seconds: values fetched within the last minute are reused
        // instead of being fetched again.
        this.remoteConfig.fetch(60L)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activating makes the fetched values visible to the getBoolean and
                            // getString calls below; until then those calls read the earlier
                            // values or the defaults.
                            ForceUpdateChecker.this.remoteConfig.activateFetched();
                            // Notify the listener when the required version is newer than the installed one
                            if (remoteConfig.getBoolean(AppConstants.getForceUpdateRequiredKey())) {
                                String latestAppVersion = remoteConfig.getString(AppConstants.getForceUpdateCurrentVersionKey());
                                String currentVersion = getCurrentVersionName(context);
                                // Built from the running app's package name, not from
                                // AppConstants.getAppPackageName().
                                String updateURL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                                // Versions compare part by part as numbers, so "2.4" and "2.10"
                                // are both newer than "2.3". An empty version throws
                                // NumberFormatException. A null listener is skipped.
                                if (isNewer(latestAppVersion, currentVersion) && updateListener != null) {
                                    // Without an executor, the completion listener runs on the
                                    // main thread, so the listener is called there.
                                    updateListener.onUpdateRequired(updateURL);
                                }
                            }

                        }
                    }
                });


    }


    /** Compares dot-separated version numbers part by part; a missing part counts as 0. */
    private static boolean isNewer(String latest, String current) {
        // split takes a regular expression, so the dot is escaped; "2.10" becomes ["2", "10"].
        String[] latestParts = latest.split("\\.");
        String[] currentParts = current.split("\\.");
        // Runs to the longer length: for latest "2.3" and current "2.3.1", the parts 2 and 3
        // match, then 0 versus 1 returns false.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int latestPart = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
            int currentPart = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
            // The first part that differs decides, so "3.0" is newer than "2.99".
            if (latestPart != currentPart) {
                return latestPart > currentPart;
            }
        }
        // Equal versions, including "2.4" against "2.4.0", do not count as newer.
        return false;
    }

    private String getCurrentVersionName(Context context) {
        try {
            // Letters and hyphens are stripped, so "2.3-user" becomes "2.3"; any other character
            // left behind, such as a space, still makes parseInt throw.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, e.getMessage());
            return "";
        }
    }

    /**
     * Receives the store page URL for this app's package.
     */
    public interface UpdateListener {
        void onUpdateRequired(String updateURL);
    }

    /**
     * The listener may stay unset; the check then skips the callback.
     */
    public static class Builder {
        private Context context;
        private UpdateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, listener);
        }

        /**
         * The check only starts here; the listener may be called after this method has returned.
         */
        public ForceUpdateChecker buildAndCheck() {
            final ForceUpdateChecker checker = build();
            checker.checkForUpdate();
            return checker;
        }
    }
}
