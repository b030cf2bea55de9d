/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. A read-only copy of one node at the time of the read.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final List<DataSnapshot> children;

    DataSnapshot(String key, Object value, List<DataSnapshot> children) {
        this.key = key;
        this.value = value;
        this.children = children;
    }

    /** A snapshot of a whole node; its children are listed in key order. */
    static DataSnapshot of(String key, Object value) {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : Values.sortedByKey((Map<String, Object>) value)) {
                children.add(of(child.getKey(), child.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(of(String.valueOf(i), list.get(i)));
                }
            }
        }
        return new DataSnapshot(key, value, children);
    }

    public String getKey() {
        return key;
    }

    /** A fresh copy of the value: Map, List, Long, Double, Boolean, String or null. */
    public Object getValue() {
        return Values.copy(value);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        return new ArrayList<>(children);
    }
}
