package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config. getInstance() is the instance (one per running
 * Application); setDefaults sets the defaults from an XML resource of
 * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/entry&gt;&lt;/defaultsMap&gt;;
 * fetch takes a copy of what the stand-in server holds ({@link #serverValues}) and returns a task
 * that completes successfully on the main looper; activateFetched() activates the last fetched
 * copy; getString / getBoolean read a value as a string / boolean: the active value, else the default,
 * else "" / false. Every fetch reads the server anew (no caching by the expiration time).
 *
 * Test hook: {@link #serverValues} is the stand-in server's parameter map, empty unless a run or
 * a test puts values there (it is static: clear it between tests).
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "RemoteConfig";

    /** The values the stand-in server holds; a fetch copies them, activateFetched() makes them active. */
    public static final Map<String, String> serverValues = new ConcurrentHashMap<>();

    private static FirebaseRemoteConfig instance;

    private final Application application;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseRemoteConfig(application);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(int xmlResId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = application.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        parsed.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "Could not read the defaults resource " + xmlResId, e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (this) {
            fetched = new HashMap<>(serverValues);
            Log.d(TAG, "Fetched " + fetched.size() + " values (cache expiration " + cacheExpirationSeconds
                    + " s, developer mode " + settings.developerMode + ")");
        }
        Task<Void> task = new Task<>();
        // The task always succeeds here; a real fetch can fail, for example when it is throttled.
        task.complete(null);
        return task;
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched since. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** "true" or "1" (any case) read as true; anything else, or no value, as false. */
    public boolean getBoolean(String key) {
        String value = getString(key);
        // Only "true" and "1" count here; the real getBoolean also takes t, yes, y and on, in any
        // case.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
