package com.google.firebase.e;

/**
 * Stand-in for the Firebase Remote Config settings: only the developer-mode flag, set through the
 * builder a_2 (a(boolean) developer mode, a() build).
 */
public class e {

    final boolean developerMode;

    private e(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        public e a() {
            return new e(developerMode);
        }
    }
}
