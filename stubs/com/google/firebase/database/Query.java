// Stand-in for a Firebase Realtime Database query: a path of the in-process database with an
// order (by key, by priority, or by a child's value) and an optional equalTo filter. Listeners
// are answered on the main looper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private static final String BY_KEY = "$key";
    private static final String BY_PRIORITY = "$priority";

    final String path;
    private final String orderBy;
    private final boolean filtered;
    private final String equalTo;
    private boolean keepSynced;

    Query(String path, String orderBy, boolean filtered, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /** The listener hears the current value now, and again after every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(this, listener);
        return listener;
    }

    /** The listener hears the current value, once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.addSingleListener(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(this, listener);
    }

    /** Only recorded, the data is always in memory. */
    public void keepSynced(boolean keepSynced) {
        this.keepSynced = keepSynced;
    }

    public Query orderByKey() {
        return new Query(path, BY_KEY, false, null);
    }

    /**
     * orderByPriority. Nothing here sets priorities, so every child has none and the children
     * keep key order: the node is delivered as it is stored.
     */
    public Query orderByPriority() {
        return new Query(path, BY_PRIORITY, false, null);
    }

    public Query orderByChild(String child) {
        return new Query(path, FirebaseDatabase.childPath("", child), false, null);
    }

    /** Keeps the children whose order value (key, priority or child) equals it. */
    public Query equalTo(String value) {
        // Only a String overload exists here; the real Query also has equalTo for double and
        // boolean values.
        return new Query(path, orderBy, true, value);
    }

    String key() {
        String[] segments = FirebaseDatabase.segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(key(), value());
    }

    /** A copy of the node at the path, children ordered and filtered by this query. */
    @SuppressWarnings("unchecked")
    Object value() {
        Object node = FirebaseDatabase.read(path);
        if (!(node instanceof Map) || (orderBy == null && !filtered)) {
            return node;
        }
        List<Map.Entry<String, Object>> children =
                new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) node).entrySet());
        if (filtered) {
            for (int i = children.size() - 1; i >= 0; i--) {
                Object orderValue = orderValue(children.get(i));
                if (equalTo == null ? orderValue != null : !equalTo.equals(orderValue)) {
                    children.remove(i);
                }
            }
        }
        // Keys keep plain string order here, so "10" comes before "9"; the real SDK puts keys that
        // parse as 32-bit integers first, in numeric order.
        if (orderBy != null && !BY_KEY.equals(orderBy) && !BY_PRIORITY.equals(orderBy)) {
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    int result = compareValues(orderValue(o1), orderValue(o2));
                    return result != 0 ? result : o1.getKey().compareTo(o2.getKey());
                }
            });
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderBy == null || BY_KEY.equals(orderBy)) {
            return child.getKey();
        }
        if (BY_PRIORITY.equals(orderBy)) {
            return null;
        }
        Object value = child.getValue();
        for (String segment : FirebaseDatabase.segments(orderBy)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return value;
    }

    /** Database order of child values: missing, false, true, numbers, strings, then maps. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (rankA == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (rankA == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
