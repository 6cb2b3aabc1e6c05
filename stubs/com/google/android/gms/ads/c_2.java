package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads request, built with a_2 (a() build); it carries nothing.
 */
public class c_2 {

    private c_2() {
    }

    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
