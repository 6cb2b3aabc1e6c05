// Stand-in for a Firebase Realtime Database snapshot: a copy of one node's value as it was when
// the answer was made. Values are String, Long, Double, Boolean, or Map (in query order).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Null when the node does not exist. */
    public Object getValue() {
        // A node with keys 0, 1, 2... stays a Map here, while the real SDK returns such a node as
        // a List.
        return value;
    }

    /**
     * getValue(type): a String, number, Boolean or Map as it is, or a new instance of type whose
     * public fields are filled from the map's entries of the same names.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(convert(value, type));
    }

    /** One snapshot per child, in query order; none for a value that is not a map. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == Long.class || type == long.class) {
                return number.longValue();
            }
            if (type == Integer.class || type == int.class) {
                return number.intValue();
            }
            if (type == Double.class || type == double.class) {
                return number.doubleValue();
            }
            if (type == Float.class || type == float.class) {
                return number.floatValue();
            }
        }
        if (type == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (type.isInstance(value)) {
            return FirebaseDatabase.copy(value);
        }
        if (!(value instanceof Map) || type.isPrimitive() || type.isInterface()) {
            throw new DatabaseException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Object object = type.getConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) value;
            // Only public fields are filled here; the real SDK's class mapper also uses setters.
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                Object fieldValue = map.get(field.getName());
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && fieldValue != null) {
                    field.set(object, convert(fieldValue, field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot make a " + type.getName(), e);
        }
    }
}
