/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. A query over the children of one node: one ordering, an
 * optional range (startAt, endAt, equalTo) on the ordered value and a limit from the start or the
 * end. Each method returns a new query.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private enum Order { NONE, KEY, VALUE, PRIORITY, CHILD }

    final FirebaseDatabase database;
    final String[] path;

    private Order order = Order.NONE;
    private String[] childPath;
    private boolean hasStart;
    private Object start;
    private boolean hasEnd;
    private Object end;
    private int limitFirst;
    private int limitLast;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.order = order;
        query.childPath = childPath;
        query.hasStart = hasStart;
        query.start = start;
        query.hasEnd = hasEnd;
        query.end = end;
        query.limitFirst = limitFirst;
        query.limitLast = limitLast;
        return query;
    }

    private Query ordered(Order order, String[] childPath) {
        if (this.order != Order.NONE) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        Query query = copy();
        query.order = order;
        query.childPath = childPath;
        return query;
    }

    public Query orderByKey() {
        return ordered(Order.KEY, null);
    }

    public Query orderByValue() {
        return ordered(Order.VALUE, null);
    }

    public Query orderByPriority() {
        return ordered(Order.PRIORITY, null);
    }

    public Query orderByChild(String path) {
        return ordered(Order.CHILD, DatabaseReference.split(path));
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0 || limitFirst != 0 || limitLast != 0) {
            throw new IllegalArgumentException("Limit must be a positive integer and can be set only once");
        }
        Query query = copy();
        query.limitFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0 || limitFirst != 0 || limitLast != 0) {
            throw new IllegalArgumentException("Limit must be a positive integer and can be set only once");
        }
        Query query = copy();
        query.limitLast = limit;
        return query;
    }

    private Query from(Object value) {
        if (hasStart) {
            throw new IllegalArgumentException("Query start point was already set");
        }
        Query query = copy();
        query.hasStart = true;
        query.start = value;
        return query;
    }

    private Query to(Object value) {
        if (hasEnd) {
            throw new IllegalArgumentException("Query end point was already set");
        }
        Query query = copy();
        query.hasEnd = true;
        query.end = value;
        return query;
    }

    public Query startAt(boolean value) {
        return from(value);
    }

    public Query startAt(double value) {
        return from(value);
    }

    public Query startAt(String value) {
        return from(value);
    }

    public Query endAt(boolean value) {
        return to(value);
    }

    public Query endAt(double value) {
        return to(value);
    }

    public Query endAt(String value) {
        return to(value);
    }

    public Query equalTo(boolean value) {
        return from(value).to(value);
    }

    public Query equalTo(double value) {
        return from(value).to(value);
    }

    public Query equalTo(String value) {
        return from(value).to(value);
    }

    /** Reads the node once and tells the listener at once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(read());
    }

    DataSnapshot read() {
        Object value;
        synchronized (database) {
            value = DatabaseReference.get(database.root, path);
        }
        String key = path.length == 0 ? null : path[path.length - 1];
        if (order == Order.NONE && !hasStart && !hasEnd && limitFirst == 0 && limitLast == 0) {
            return DataSnapshot.of(key, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        // Only a map's children are queried here, so a node stored as a list gives an empty
        // result, unlike Firebase, which queries list items under the keys 0, 1 and so on.
        if (value instanceof Map) {
            children.addAll(Values.sortedByKey((Map<String, Object>) value));
        }
        children.sort((x, y) -> {
            int c = Values.compareValues(orderValue(x), orderValue(y));
            return c != 0 ? c : Values.compareKeys(x.getKey(), y.getKey());
        });
        List<Map.Entry<String, Object>> inRange = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if ((!hasStart || compareToBound(child, start) >= 0) && (!hasEnd || compareToBound(child, end) <= 0)) {
                inRange.add(child);
            }
        }
        if (limitFirst > 0 && inRange.size() > limitFirst) {
            inRange = new ArrayList<>(inRange.subList(0, limitFirst));
        }
        if (limitLast > 0 && inRange.size() > limitLast) {
            inRange = new ArrayList<>(inRange.subList(inRange.size() - limitLast, inRange.size()));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<String, Object> child : inRange) {
            result.put(child.getKey(), child.getValue());
            snapshots.add(DataSnapshot.of(child.getKey(), child.getValue()));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result, snapshots);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        switch (order) {
            case VALUE:
                return child.getValue();
            case CHILD:
                return DatabaseReference.get(child.getValue(), childPath);
            default:
                // no priorities are stored, so priority order falls back to the keys
                return null;
        }
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        if (order == Order.KEY) {
            // A boolean or number bound is compared here as its text, so 5.0 is compared as "5.0",
            // unlike Firebase, where orderByKey with a non-string bound throws
            // IllegalArgumentException.
            return Values.compareKeys(child.getKey(), String.valueOf(bound));
        }
        return Values.compareValues(orderValue(child), bound);
    }
}
