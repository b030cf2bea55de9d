/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. Package-private helpers of the stand-in: the stored form of
 * values, copies for readers, field paths inside documents, and Firestore's value order.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts and orders values using plain Java types only, so only maps count as documents, and
 * types it does not rank sort after maps.
 */
final class Values {

    private Values() {
    }

    /** The stored form of a value: whole numbers as Long, maps and lists copied; sentinels stay. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            return normalizeList((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(normalize(Array.get(value, i)));
            }
            return list;
        }
        return value;
    }

    static List<Object> normalizeList(Collection<?> values) {
        List<Object> list = new ArrayList<>();
        for (Object element : values) {
            list.add(normalize(element));
        }
        return list;
    }

    /** Document data from a write; only maps are documents. */
    static Map<String, Object> document(Object data) {
        // Only maps are accepted here, whereas Firestore also turns custom objects into document
        // data through its class mapper.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> (found "
                    + (data == null ? "null" : data.getClass().getName()) + ")");
        }
        return (Map<String, Object>) normalize(data);
    }

    /** A deep copy for a reader. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** Resolves the sentinels inside a value written in full (nothing stored below it counts). */
    static Object resolve(Object value) {
        if (value instanceof FieldValue.Delete) {
            throw new IllegalArgumentException("FieldValue.delete() can only be used with update() and set() with SetOptions.merge()");
        }
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(null);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), resolve(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                if (element instanceof FieldValue) {
                    throw new IllegalArgumentException("FieldValue sentinels are not supported inside arrays");
                }
                list.add(resolve(element));
            }
            return list;
        }
        return value;
    }

    static Object get(Map<String, Object> data, List<String> path) {
        Object node = data;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    static boolean has(Map<String, Object> data, List<String> path) {
        Object node = data;
        for (String key : path) {
            if (!(node instanceof Map) || !((Map<String, Object>) node).containsKey(key)) {
                return false;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return true;
    }

    /** Writes value at path (a FieldValue is resolved against what is there), making maps on the way. */
    static void set(Map<String, Object> data, List<String> path, Object value) {
        Map<String, Object> node = data;
        for (int i = 0; i < path.size() - 1; i++) {
            Object child = node.get(path.get(i));
            if (!(child instanceof Map)) {
                if (value instanceof FieldValue.Delete) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (Map<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value instanceof FieldValue.Delete) {
            node.remove(last);
        } else if (value instanceof FieldValue) {
            node.put(last, ((FieldValue) value).apply(node.get(last)));
        } else {
            node.put(last, resolve(value));
        }
    }

    /** Merges every leaf of the given data into the stored data. */
    static void merge(Map<String, Object> data, Map<String, Object> given) {
        for (Map.Entry<String, Object> entry : given.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).isEmpty()) {
                Object child = data.get(entry.getKey());
                Map<String, Object> target = child instanceof Map ? (Map<String, Object>) child : new LinkedHashMap<>();
                merge(target, (Map<String, Object>) value);
                data.put(entry.getKey(), target);
            } else {
                List<String> key = new ArrayList<>();
                key.add(entry.getKey());
                set(data, key, value);
            }
        }
    }

    static boolean contains(List<?> list, Object value) {
        for (Object element : list) {
            if (compare(element, value) == 0) {
                return true;
            }
        }
        return false;
    }

    /** Firestore's order of values: null, booleans, numbers, dates, strings, references, arrays, maps. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // Double.compare places NaN above every other number, whereas Firestore orders NaN
                // before all numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5:
                return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
            case 6: {
                List<?> x = (List<?>) a;
                List<?> y = (List<?>) b;
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    int c = compare(x.get(i), y.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(x.size(), y.size());
            }
            case 7: {
                List<Map.Entry<String, Object>> x = sorted((Map<String, Object>) a);
                List<Map.Entry<String, Object>> y = sorted((Map<String, Object>) b);
                for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                    int c = x.get(i).getKey().compareTo(y.get(i).getKey());
                    if (c == 0) {
                        c = compare(x.get(i).getValue(), y.get(i).getValue());
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(x.size(), y.size());
            }
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static List<Map.Entry<String, Object>> sorted(Map<String, Object> map) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        entries.sort(Map.Entry.comparingByKey());
        return entries;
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
        if (value instanceof Date) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        if (value instanceof DocumentReference) {
            return 5;
        }
        if (value instanceof List) {
            return 6;
        }
        if (value instanceof Map) {
            return 7;
        }
        // Values of any other type rank after maps here and compare by their string form, whereas
        // Firestore orders bytes before references and geo points before arrays.
        return 8;
    }
}
