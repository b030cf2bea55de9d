/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which cannot be
 * reached here; this is not Google's code. A location in the in-memory tree of its FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    /** Push keys: 8 characters of time, then 12 random ones, in an alphabet sorted like ASCII. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /**
     * Path characters are not checked here, unlike Firebase, where a path with '.', '#', '$', '['
     * or ']' makes child throw a DatabaseException.
     */
    public DatabaseReference child(String pathString) {
        String[] more = split(pathString);
        String[] joined = new String[path.length + more.length];
        System.arraycopy(path, 0, joined, 0, path.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(database, joined);
    }

    public DatabaseReference push() {
        return child(newPushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        write(path, Values.store(value));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(path, Values.store(value));
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Writes each value at its path relative to this location, all together. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        // Nested paths here are written in map order, the later over the earlier, unlike Firebase,
        // where an update whose paths nest throws a DatabaseException.
        Map<String[], Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(child(entry.getKey()).path, Values.store(entry.getValue()));
        }
        synchronized (database) {
            for (Map.Entry<String[], Object> write : writes.entrySet()) {
                write(write.getKey(), write.getValue());
            }
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    private void write(String[] at, Object stored) {
        synchronized (database) {
            database.root = put(database.root, at, 0, stored);
        }
    }

    /** The node with the value at the path below it replaced; empty nodes disappear. */
    private static Object put(Object node, String[] at, int depth, Object value) {
        if (depth == at.length) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? new LinkedHashMap<>((Map<String, Object>) node) : new LinkedHashMap<>();
        Object child = put(children.get(at[depth]), at, depth + 1, value);
        if (child == null) {
            children.remove(at[depth]);
        } else {
            children.put(at[depth], child);
        }
        return children.isEmpty() ? null : children;
    }

    static Object get(Object node, String[] at) {
        for (String key : at) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == PUSH_CHARS.length() - 1) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = random.nextInt(PUSH_CHARS.length());
            }
            lastPushTime = now;
        }
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % PUSH_CHARS.length()));
            time /= PUSH_CHARS.length();
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
