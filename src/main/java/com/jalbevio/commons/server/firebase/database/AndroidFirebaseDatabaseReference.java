/*
 * Implements FirebaseDatabaseReference for Android on the Firebase Realtime Database SDK, bound to
 * one database URL. Each operation first calls init, which requires privacy consent and, while
 * UNLOCKED is set, fetches the root reference. Calls then resolve an optional child path and
 * convert values with FirebaseDatabase.convertValueForWrite. The callback-less addValue and
 * setValue block on the task, while the others report through a callback. Reads turn snapshot
 * values into the requested type by a Gson round trip when the SDK's class differs, and any
 * Throwable raised while starting an operation is printed and swallowed.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.DatabaseReference.CompletionListener;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.robovm.pods.Callback1;

public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {

    final private Gson gson = new Gson();
    final private String databaseUrl;
    /**
     * Global switch: while false, init fetches no reference, so operations run only if an earlier
     * call already stored ref.
     */
    public static boolean UNLOCKED;
    /**
     * Root reference; init replaces it on every call while UNLOCKED is true.
     */
    private DatabaseReference ref;

    AndroidFirebaseDatabaseReference(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /**
     * Returns true only with consent and a root reference; once ref is set it stays in use even if
     * UNLOCKED is later cleared.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }
        if (UNLOCKED) {
            ref = com.google.firebase.database.FirebaseDatabase.getInstance(databaseUrl).getReference();
        }
        return ref != null;
    }

    /**
     * Blocking push that writes the converted value under a new generated child key and returns
     * that key. It returns null when consent or the reference is missing or the wait fails.
     * Tasks.await refuses to run on the main thread, and the outer handler catches that exception
     * and returns null.
     */
    @Override
    public <T> String addValue(String path, T value, String timestampKey) {
        try {
            if (init()) {
                String key;
                DatabaseReference child = path != null ? ref.child(path) : ref;
                final DatabaseReference pushedChild = child.push();
                // push generates the key locally, before any write is sent.
                key = pushedChild.getKey();
                final Task<Void> task = pushedChild.setValue(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey));
                try {
                    Tasks.await(task);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    // A failed or interrupted wait returns null instead of the generated key.
                    return null;
                }
                return key;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Override
    public void setAuthToken(String token) {
    }

    @Override
    public void deleteValue(String path, Callback1<Throwable> completion) {
        try {
            if (init()) {
                DatabaseReference child = path != null ? ref.child(path) : ref;
                // The completion gets null on success or the DatabaseError converted to an
                // exception.
                child.removeValue((databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.toException();
                        }
                        completion.invoke(exception);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads the value at path once. A missing node gives (null, null). A value the SDK already
     * returns as an instance of type, such as a String or Long, is passed through directly.
     * Anything else goes through a Gson round trip, so a Map from the SDK can become a model
     * object. Cancellation reports (null, exception).
     */
    @Override
    public <T> void getValue(final String path, final Class<T> type, final FirebaseDataResponse<T> callback) {
        try {
            if (init()) {
                DatabaseReference child = path != null ? ref.child(path) : ref;
                child.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onResponse(null, databaseError.toException());
                        }
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (callback != null) {
                            final Object value = dataSnapshot.getValue();
                            if ((value == null) || !dataSnapshot.exists()) {
                                callback.onResponse(null, null);
                            } else if (value.getClass() == type) {
                                callback.onResponse((T) value, null);
                            } else {
                                String json = gson.toJson(value);
                                final T obj = gson.fromJson(json, type);
                                callback.onResponse(obj, null);
                            }
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> void query(final String path, final FirebaseDatabaseQuery query, final Class<T> type, final FirebaseDataResponse<Map<String, T>> callback) {
        try {
            if (init()) {
                DatabaseReference child = ref;
                if (path != null) {
                    child = child.child(path);
                }
                // order by
                Query filterQuery;
                // The names $key, $value and $priority select key, value or priority ordering; any
                // other string orders by that child property.
                switch (query.orderBy) {
                    case "$key":
                        filterQuery = child.orderByKey();
                        break;
                    case "$value":
                        filterQuery = child.orderByValue();
                        break;
                    case "$priority":
                        filterQuery = child.orderByPriority();
                        break;
                    default:
                        filterQuery = child.orderByChild(query.orderBy);
                }

                // limit to first
                if (query.limitToFirst != 0) {
                    filterQuery = filterQuery.limitToFirst(query.limitToFirst);
                }

                // limit to last
                if (query.limitToLast != 0) {
                    filterQuery = filterQuery.limitToLast(query.limitToLast);
                }

                // starts at
                if (query.startAt != null) {
                    // Booleans keep their type and numbers are passed as double, so 5 becomes 5.0;
                    // any other object is passed as its toString, matching the SDK's startAt
                    // overloads. endAt and equalTo below follow the same rule.
                    if (query.startAt instanceof Boolean) {
                        filterQuery = filterQuery.startAt((Boolean) query.startAt);
                    } else if (query.startAt instanceof Number) {
                        filterQuery = filterQuery.startAt(((Number) query.startAt).doubleValue());
                    } else {
                        filterQuery = filterQuery.startAt(query.startAt.toString());
                    }
                }

                // ends at
                if (query.endAt != null) {
                    if (query.endAt instanceof Boolean) {
                        filterQuery = filterQuery.endAt((Boolean) query.endAt);
                    } else if (query.endAt instanceof Number) {
                        filterQuery = filterQuery.endAt(((Number) query.endAt).doubleValue());
                    } else {
                        filterQuery = filterQuery.endAt(query.endAt.toString());
                    }
                }

                // equals
                if (query.equalTo != null) {
                    if (query.equalTo instanceof Boolean) {
                        filterQuery = filterQuery.equalTo((Boolean) query.equalTo);
                    } else if (query.equalTo instanceof Number) {
                        filterQuery = filterQuery.equalTo(((Number) query.equalTo).doubleValue());
                    } else {
                        filterQuery = filterQuery.equalTo(query.equalTo.toString());
                    }
                }

                filterQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each child value is converted as in getValue, and null values stay as
                        // null entries under their key.
                        final Map<String, T> results = new LinkedHashMap<>();
                        // Results keep the query's ordering.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            final String key = snapshot.getKey();
                            final Object value = snapshot.getValue();
                            if (value == null) {
                                results.put(key, null);
                            } else if (value.getClass() == type) {
                                results.put(key, (T) value);
                            } else {
                                String json = gson.toJson(value);
                                final T obj = gson.fromJson(json, type);
                                results.put(key, obj);
                            }
                        }
                        // An empty result gives an empty map, not null.
                        if (callback != null) {
                            callback.onResponse(results, null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onResponse(null, databaseError.toException());
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Blocking overwrite: returns true only if the awaited task succeeded; missing consent, a
     * failed wait or any thrown error give false.
     */
    @Override
    public <T> boolean setValue(final String path, T value, String timestampKey) {
        try {
            if (init()) {
                DatabaseReference child = path != null ? ref.child(path) : ref;
                final Task<Void> task = child.setValue(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey));
                try {
                    Tasks.await(task);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
                return task.isSuccessful();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Merges value into the node at path. When timestampKey is given, the caller's map itself
     * gains a server-timestamp entry under that key, so the map must be mutable. Otherwise the
     * outer handler catches the error and completion is never called. Unlike setValue, the map is
     * passed to the SDK without the Gson conversion.
     */
    @Override
    public void updateValue(final String path, final Map<String, Object> value, String timestampKey, final Callback1<Throwable> completion) {
        try {
            if (init()) {
                if (timestampKey != null) {
                    // change timestamp
                    value.put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
                }
                DatabaseReference child = path != null ? ref.child(path) : ref;
                child.updateChildren(value, (databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.toException();
                        }
                        completion.invoke(exception);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Asynchronous overwrite of the node at path; completion receives null on success.
     */
    @Override
    public <T> void setValue(final String path, final T value, final String timestampKey, final Callback1<Throwable> completion) {
        try {
            if (init()) {
                DatabaseReference child = path != null ? ref.child(path) : ref;
                child.setValue(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey), (databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.toException();
                        }
                        completion.invoke(exception);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Asynchronous push: the key is known before the write but is reported only after the write
     * succeeds; a failure gives (null, exception).
     */
    @Override
    public <T> void addValue(final String path, T value, String timestampKey, final FirebaseDataResponse<String> callback) {
        try {
            if (init()) {
                DatabaseReference child = path != null ? ref.child(path) : ref;
                final DatabaseReference pushedChild = child.push();
                final String key = pushedChild.getKey();
                pushedChild.setValue(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey), (databaseError, ref) -> {
                    if (callback != null) {
                        if (databaseError != null) {
                            callback.onResponse(null, databaseError.toException());
                        } else {
                            callback.onResponse(key, null);
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
