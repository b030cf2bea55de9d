/*
 * Hands out one FirebaseDatabaseReference per key and holds the shared helpers that prepare values
 * and timestamps. default uses the project database URL and company the company database URL from
 * AppConfig; any other key is itself used as a database URL. The company database always gets the
 * REST client. The others get it when restDatabase is set or the app runs on desktop, and
 * otherwise the platform supplies its own implementation.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.robovm.pods.Platform;

public class FirebaseDatabase {

    /**
     * References cached by exact key string until clearReferences empties the map.
     */
    private static final Map<String, FirebaseDatabaseReference> references = new HashMap<>();

    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Throws RuntimeException when Firebase, or the project id a named key needs, is missing from
     * AppConfig; nothing is cached in that case.
     */
    private static FirebaseDatabaseReference createInstance(String key) {
        if (!references.containsKey(key)) {
            AppConfig appConfig = AppConfig.getInstance();
            final AppConfig.FirebaseConfig config = appConfig.getFirebaseConfig();
            if (config == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }
            final FirebaseDatabaseReference databaseReference;
            if (key.equalsIgnoreCase("default")) {
                if (config.projectId == null) {
                    throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
                }
                String databaseUrl = config.getDatabaseUrl();
                if (config.restDatabase || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    databaseReference = new FirebaseRESTDatabaseReference(databaseUrl);
                } else {
                    // platform-specific database access
                    databaseReference = Platform.getPlatform().getInstance(FirebaseDatabaseReference.class, databaseUrl);
                }
            } else if (key.equalsIgnoreCase("company")) {
                if (config.companyProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.companyProjectId in app-config.json!");
                }
                String databaseUrl = config.getDatabaseCompanyUrl();
                databaseReference = new FirebaseRESTDatabaseReference(databaseUrl);
            } else {
                if (config.restDatabase || Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    databaseReference = new FirebaseRESTDatabaseReference(key);
                } else {
                    // platform-specific database access
                    databaseReference = Platform.getPlatform().getInstance(FirebaseDatabaseReference.class, key);
                }
            }
            references.put(key, databaseReference);
        }
        return references.get(key);
    }

    /**
     * Gson reads every JSON number into a Double when the target is Object, so whole values at the
     * top level of a map are turned back into Long: 3.0 becomes 3L, while 3.5 stays a Double.
     * Nested maps and lists are not visited.
     */
    private static Object fixNumberParams(Object obj) {
        if (obj instanceof Map) {
            //noinspection unchecked
            final Set<Map.Entry<String, Object>> entries = ((Map) obj).entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                // convert integral doubles to longs
                if (entry.getValue() instanceof Double) {
                    double d = (Double) entry.getValue();
                    if (d % 1 == 0) {
                        entry.setValue((long) d);
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Strings are returned unchanged; any other model is round-tripped through Gson into generic
     * maps, lists and values. When timestampKey is set and the result is a map, that key gets the
     * server-timestamp placeholder, replacing any field of the same name. A null model gives null.
     */
    protected static Object convertValueForWrite(Gson gson, Object model, String timestampKey) {
        if (model != null) {
            final Class cls = model.getClass();
            if (cls.isPrimitive() || cls == String.class) {
                return model;
            }
            //noinspection unchecked
            Object obj = gson.fromJson(gson.toJson(model), Object.class);

            obj = fixNumberParams(obj);

            if (timestampKey != null) {
                if ((obj instanceof Map)) {
                    //noinspection unchecked
                    ((Map) obj).put(timestampKey, FirebaseDatabaseServerTimestamp.getInstance());
                }
            }

            return obj;
        }
        return null;
    }

    public static void clearReferences() {
        references.clear();
    }

    public static FirebaseDatabaseReference getCompanyReference() {
        return createInstance("company");
    }

    /**
     * Formats the current local time with the yyyy-MM-dd HH:mm:ss pattern, using a new formatter
     * on each call.
     */
    public static String getCurrentTimeStamp() {
        final SimpleDateFormat sdfDate = new SimpleDateFormat(TIMESTAMP_FORMAT);
        final Date now = new Date();

        return sdfDate.format(now);
    }

    public static FirebaseDatabaseReference getReference() {
        return createInstance("default");
    }

    /**
     * Returns the current time stamp, followed by the uid in parentheses when one is given, for
     * example the stamp then (abc) for uid abc.
     */
    public static String getTimestampKey(String uid) {
        if (uid != null) {
            return String.format("%s (%s)", getCurrentTimeStamp(), uid);
        }
        return getCurrentTimeStamp();
    }

    public static FirebaseDatabaseReference getReference(String key) {
        return createInstance(key);
    }
}
