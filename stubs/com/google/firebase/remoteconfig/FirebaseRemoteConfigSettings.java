package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Firebase Remote Config settings: only the developer-mode flag, set through the
 * Builder.
 */
public class FirebaseRemoteConfigSettings {

    final boolean developerMode;

    private FirebaseRemoteConfigSettings(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class Builder {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
