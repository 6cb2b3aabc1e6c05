// Stand-in for Firebase Realtime Database: a small working database inside the process. The data
// is one tree of maps (one root per process, children sorted by key); references write into it
// at once and listeners hear the answers on the main looper, as the real service answers.
// Test hook: FirebaseDatabase.reset() empties the tree and drops every registered listener.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Object lock = new Object();
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Map<String, Object> root = new TreeMap<String, Object>();
    private static final List<Registration> registrations = new ArrayList<Registration>();
    private static long lastPushTime;
    private static int pushCounter;

    private boolean persistenceEnabled;
    private boolean online = true;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Test hook: empties the data, forgets every continuous listener and restores the default
     * settings. Answers already posted to the main looper find nothing registered or no data.
     */
    public static void reset() {
        synchronized (lock) {
            root.clear();
            registrations.clear();
            instance.persistenceEnabled = false;
            instance.online = true;
        }
    }

    /** Test hook: whether setPersistenceEnabled(true) was called since the last reset. */
    public static boolean isPersistenceEnabled() {
        synchronized (lock) {
            return instance.persistenceEnabled;
        }
    }

    /** Only recorded, the data lives in memory either way. */
    public void setPersistenceEnabled(boolean enabled) {
        synchronized (lock) {
            // No check here: the real SDK throws a DatabaseException when persistence is set after
            // the instance was first used, and then keeps the data on disk.
            persistenceEnabled = enabled;
        }
    }

    /** The root. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        // Path characters are not checked here, while the real getReference throws for a path
        // holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(childPath("", path));
    }

    /** Only recorded, the database is always reachable. */
    public void goOnline() {
        synchronized (lock) {
            online = true;
        }
    }

    // ---- paths ----

    static String childPath(String base, String child) {
        StringBuilder path = new StringBuilder(base);
        for (String segment : child.split("/")) {
            if (segment.length() > 0) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append(segment);
            }
        }
        return path.toString();
    }

    static String[] segments(String path) {
        return path.length() == 0 ? new String[0] : path.split("/");
    }

    /** A new key, later than every key made before in this process, when compared as strings. */
    static String pushKey() {
        synchronized (lock) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            // Keys here are a hyphen, 13 time digits and a 5-digit counter, unlike the real SDK's
            // 20-character push IDs with random characters; both sort in creation order.
            return String.format(Locale.US, "-%013d%05d", now, pushCounter);
        }
    }

    // ---- values ----

    /**
     * Turns a value given to a write into the stored form: maps of non-null children (null when
     * empty), Long for whole numbers, Double, Boolean, String; a list becomes a map keyed "0",
     * "1"...; any other object becomes a map of its public instance fields.
     */
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                return d == Math.rint(d) && Math.abs(d) < 9.0E18 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putIfNotNull(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putIfNotNull(node, String.valueOf(index++), element);
            }
        } else {
            // Only public fields are read here; the real SDK's class mapper also serializes public
            // getters.
            for (java.lang.reflect.Field field : value.getClass().getFields()) {
                if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    try {
                        putIfNotNull(node, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Cannot read field " + field.getName(), e);
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putIfNotNull(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    /** A deep copy of a stored node; maps are copied into LinkedHashMaps in key order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return result;
    }

    // ---- the tree ----

    /** The stored node at path (not a copy), or null. Call with the lock held. */
    private static Object node(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    /** A deep copy of the node at path, or null (also for the root of an empty tree). */
    static Object read(String path) {
        synchronized (lock) {
            Object node = node(path);
            return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : copy(node);
        }
    }

    /** setValue: replaces the node at path (null removes it). */
    static void write(String path, Object value) {
        synchronized (lock) {
            put(path, toNode(value));
            changed(path);
        }
    }

    /** updateChildren: sets each given child (keys may be paths), leaving the others. */
    static void update(String path, Map<String, Object> values) {
        synchronized (lock) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                put(childPath(path, entry.getKey()), toNode(entry.getValue()));
            }
            changed(path);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(String path, Object value) {
        String[] segments = segments(path);
        if (segments.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            return;
        }
        Map<String, Object> parent = root;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = parent.get(segments[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                parent.put(segments[i], next);
            }
            parent = (Map<String, Object>) next;
        }
        if (value == null) {
            parent.remove(segments[segments.length - 1]);
        } else {
            parent.put(segments[segments.length - 1], value);
        }
        prune(root, segments, 0);
    }

    /** Removes the maps along the path that a removal left empty. */
    private static void prune(Map<?, ?> node, String[] segments, int index) {
        if (index < segments.length && node.get(segments[index]) instanceof Map) {
            Map<?, ?> child = (Map<?, ?>) node.get(segments[index]);
            prune(child, segments, index + 1);
            if (child.isEmpty()) {
                node.remove(segments[index]);
            }
        }
    }

    // ---- listeners ----

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** addValueEventListener: hears the current value, then every change under the query path. */
    static void addListener(Query query, ValueEventListener listener) {
        Registration registration = new Registration(query, listener);
        synchronized (lock) {
            registrations.add(registration);
        }
        deliverIfChanged(registration);
    }

    /** addListenerForSingleValueEvent: hears the value once. */
    static void addSingleListener(final Query query, final ValueEventListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(query.snapshot());
            }
        });
    }

    /** removeEventListener: forgets the listener's registrations at the query path. */
    static void removeListener(Query query, ValueEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.listener == listener && registration.query.path.equals(query.path)) {
                    registrations.remove(i);
                }
            }
        }
    }

    /** Posts an answer to every listener whose path lies on or under the written path, or above it. */
    private static void changed(String path) {
        for (Registration registration : registrations) {
            String other = registration.query.path;
            if (path.length() == 0 || other.length() == 0 || other.equals(path)
                    || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                deliverIfChanged(registration);
            }
        }
    }

    private static void deliverIfChanged(final Registration registration) {
        post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (lock) {
                    if (!registrations.contains(registration)) {
                        return;
                    }
                    Object value = registration.query.value();
                    if (registration.delivered && (value == null ? registration.last == null : value.equals(registration.last))) {
                        return;
                    }
                    registration.delivered = true;
                    registration.last = value;
                    snapshot = new DataSnapshot(registration.query.key(), copy(value));
                }
                registration.listener.onDataChange(snapshot);
            }
        });
    }
}
