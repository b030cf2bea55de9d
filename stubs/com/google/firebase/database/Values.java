/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. Package-private helpers of the stand-in: how written values
 * are stored, copied out and ordered.
 */
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Values {

    private Values() {
    }

    /** The stored form of a written value; null for nothing (null, empty map or list). */
    static Object store(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (number instanceof Double || number instanceof Float) {
                double d = number.doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < 9.0E18) {
                    return (long) d;
                }
                return d;
            }
            return number.longValue();
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // A timestamp placeholder takes this device's clock at the moment of the write, unlike
            // the real database, where the server fills in its own time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            Map<String, Object> node = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object child = store(entry.getValue());
                if (child != null) {
                    // Keys of any type are turned into strings here, whereas the real mapper
                    // rejects maps whose keys are not strings.
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<?> list = value instanceof Collection ? new ArrayList<>((Collection<?>) value) : arrayToList(value);
            Map<String, Object> node = new LinkedHashMap<>();
            for (int i = 0; i < list.size(); i++) {
                Object child = store(list.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        return store(beanToMap(value));
    }

    private static List<Object> arrayToList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    /** Public fields and getters of an object, by property name. */
    private static Map<String, Object> beanToMap(Object bean) {
        // Annotations such as @Exclude and @PropertyName are not read here, unlike the real
        // mapper, so every public field and getter is stored under its plain name.
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    map.put(field.getName(), field.get(bean));
                }
            }
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property = null;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                    property = name.substring(2);
                }
                if (property != null) {
                    property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                    if (!map.containsKey(property)) {
                        map.put(property, method.invoke(bean));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of class " + bean.getClass().getName() + ": " + e);
        }
        return map;
    }

    /** A copy for a reader: nodes whose keys are mostly the indexes 0..n come out as lists. */
    static Object copy(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<String, Object> node = (Map<String, Object>) stored;
        int max = -1;
        boolean indexes = true;
        for (String key : node.keySet()) {
            int index = index(key);
            if (index < 0) {
                indexes = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexes && max >= 0 && node.size() * 2 > max + 1) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(copy(node.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> map = new java.util.HashMap<>();
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            map.put(entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /** The key as a non-negative int index, or -1. */
    private static int index(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }

    /** Keys that are 32-bit integers first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        Long x = asInt(a);
        Long y = asInt(b);
        if (x != null && y != null) {
            int c = Long.compare(x, y);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (x != null) {
            return -1;
        }
        if (y != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    private static Long asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? value : null;
    }

    /** Value order: null, false, true, numbers, strings, then nodes. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    static List<Map.Entry<String, Object>> sortedByKey(Map<String, Object> node) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(node.entrySet());
        entries.sort((x, y) -> compareKeys(x.getKey(), y.getKey()));
        return entries;
    }
}
