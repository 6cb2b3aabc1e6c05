package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the Play-services API client, built with a_2 (a(api) adds an API, a(activity,
 * listener) manages it for the activity, b() builds). The stand-in client has nothing to connect
 * to and never fails, so the connection-failure listener c_2 is never called.
 */
public class f {

    private f() {
    }

    public static class a_2 {

        public a_2(Context context) {
        }

        public a_2 a(Object api) {
            return this;
        }

        public a_2 a(FragmentActivity activity, c_2 listener) {
            return this;
        }

        public f b() {
            return new f();
        }
    }

    public interface c_2 {
        void a(com.google.android.gms.common.b_2 connectionResult);
    }
}
