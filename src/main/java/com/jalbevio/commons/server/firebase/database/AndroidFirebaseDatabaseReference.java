package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.a;
import com.google.firebase.database.b;
import com.google.firebase.database.d;
import com.google.firebase.database.g;
import com.google.firebase.database.m;
import com.google.firebase.database.p;
import com.google.gson.e;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.robovm.pods.Callback1;

public class AndroidFirebaseDatabaseReference implements FirebaseDatabaseReference {

    final private e gson = new e();
    final private String databaseUrl;
    /**
     * Global switch: until it is set, init never creates the reference and every operation
     * silently does nothing.
     */
    public static boolean UNLOCKED;
    private d ref;

    AndroidFirebaseDatabaseReference(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    /**
     * Recreates the reference on each call once unlocked; without consent it fails even if a
     * reference already exists.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }
        if (UNLOCKED) {
            ref = g.c(databaseUrl).d();
        }
        return ref != null;
    }

    /**
     * Blocking: waits for the write to finish, so it must not be called on a thread the database
     * client needs to complete the task.
     */
    @Override
    public <T> String addValue(String path, T value, String timestampKey) {
        try {
            if (init()) {
                String key;
                d child = path != null ? ref.G(path) : ref;
                final d pushedChild = child.J();
                // The push key is generated locally before the write, so it is known even if the
                // write later fails; on failure null is returned instead.
                key = pushedChild.H();
                final Task<Void> task = pushedChild.L(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey));
                try {
                    Tasks.await(task);
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
                return key;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Intentionally empty for this implementation.
     */
    @Override
    public void setAuthToken(String token) {
    }

    @Override
    public void deleteValue(String path, Callback1<Throwable> completion) {
        try {
            if (init()) {
                d child = path != null ? ref.G(path) : ref;
                child.K((databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.g();
                        }
                        completion.invoke(exception);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> void getValue(final String path, final Class<T> type, final FirebaseDataResponse<T> callback) {
        try {
            if (init()) {
                d child = path != null ? ref.G(path) : ref;
                child.b(new p() {
                    @Override
                    public void onCancelled(b databaseError) {
                        if (callback != null) {
                            callback.onResponse(null, databaseError.g());
                        }
                    }

                    @Override
                    public void onDataChange(a dataSnapshot) {
                        if (callback != null) {
                            final Object value = dataSnapshot.f();
                            // A missing node and a null value are both reported as a null result
                            // with no error.
                            if ((value == null) || !dataSnapshot.b()) {
                                callback.onResponse(null, null);
                            } else if (value.getClass() == type) {
                                callback.onResponse((T) value, null);
                            } else {
                                String json = gson.A(value);
                                final T obj = gson.g(json, type);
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
                d child = ref;
                if (path != null) {
                    child = child.G(path);
                }
                // order by
                m filterQuery;
                // The special names "$key", "$value" and "$priority" select built-in orderings;
                // any other string orders by that child key.
                switch (query.orderBy) {
                    case "$key":
                        filterQuery = child.q();
                        break;
                    case "$value":
                        filterQuery = child.s();
                        break;
                    case "$priority":
                        filterQuery = child.r();
                        break;
                    default:
                        filterQuery = child.p(query.orderBy);
                }

                // limit to first
                if (query.limitToFirst != 0) {
                    filterQuery = filterQuery.o(query.limitToFirst);
                }

                // limit to last
                if (query.limitToLast != 0) {
                    // The last-N limit goes through the same call as the first-N limit; when both
                    // are set, both are applied to the query in turn.
                    filterQuery = filterQuery.o(query.limitToLast);
                }

                // starts at
                if (query.startAt != null) {
                    // Numbers are widened to double; values that are neither Boolean nor Number
                    // are matched by their toString form.
                    if (query.startAt instanceof Boolean) {
                        filterQuery = filterQuery.A((Boolean) query.startAt);
                    } else if (query.startAt instanceof Number) {
                        filterQuery = filterQuery.v(((Number) query.startAt).doubleValue());
                    } else {
                        filterQuery = filterQuery.y(query.startAt.toString());
                    }
                }

                // ends at
                if (query.endAt != null) {
                    if (query.endAt instanceof Boolean) {
                        filterQuery = filterQuery.h((Boolean) query.endAt);
                    } else if (query.endAt instanceof Number) {
                        filterQuery = filterQuery.c(((Number) query.endAt).doubleValue());
                    } else {
                        filterQuery = filterQuery.f(query.endAt.toString());
                    }
                }

                // equals
                if (query.equalTo != null) {
                    if (query.equalTo instanceof Boolean) {
                        filterQuery = filterQuery.l((Boolean) query.equalTo);
                    } else if (query.equalTo instanceof Number) {
                        filterQuery = filterQuery.j(((Number) query.equalTo).doubleValue());
                    } else {
                        filterQuery = filterQuery.k(query.equalTo.toString());
                    }
                }

                filterQuery.b(new p() {
                    @Override
                    public void onDataChange(a dataSnapshot) {
                        final Map<String, T> results = new HashMap<>();
                        // Results lose the query's ordering because they are collected in a
                        // HashMap.
                        for (a snapshot : dataSnapshot.c()) {
                            final String key = snapshot.d();
                            final Object value = snapshot.f();
                            if (value == null) {
                                results.put(key, null);
                            } else if (value.getClass() == type) {
                                results.put(key, (T) value);
                            } else {
                                String json = gson.A(value);
                                final T obj = gson.g(json, type);
                                results.put(key, obj);
                            }
                        }
                        if (callback != null) {
                            callback.onResponse(results, null);
                        }
                    }

                    @Override
                    public void onCancelled(b databaseError) {
                        if (callback != null) {
                            callback.onResponse(null, databaseError.g());
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> boolean setValue(final String path, T value, String timestampKey) {
        try {
            if (init()) {
                d child = path != null ? ref.G(path) : ref;
                final Task<Void> task = child.L(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey));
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

    @Override
    public void updateValue(final String path, final Map<String, Object> value, String timestampKey, final Callback1<Throwable> completion) {
        try {
            if (init()) {
                if (timestampKey != null) {
                    // change timestamp
                    value.put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
                }
                d child = path != null ? ref.G(path) : ref;
                child.O(value, (databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.g();
                        }
                        completion.invoke(exception);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public <T> void setValue(final String path, final T value, final String timestampKey, final Callback1<Throwable> completion) {
        try {
            if (init()) {
                d child = path != null ? ref.G(path) : ref;
                child.M(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey), (databaseError, ref) -> {
                    if (completion != null) {
                        Throwable exception = null;
                        if (databaseError != null) {
                            exception = databaseError.g();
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
     * Asynchronous variant: the key is reported only after the write is confirmed.
     */
    @Override
    public <T> void addValue(final String path, T value, String timestampKey, final FirebaseDataResponse<String> callback) {
        try {
            if (init()) {
                d child = path != null ? ref.G(path) : ref;
                final d pushedChild = child.J();
                final String key = pushedChild.H();
                pushedChild.M(FirebaseDatabase.convertValueForWrite(gson, value, timestampKey), (databaseError, ref) -> {
                    if (callback != null) {
                        if (databaseError != null) {
                            callback.onResponse(null, databaseError.g());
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
