/*
 * Hands out FirestoreDatabase instances, one per instance-type key, fetched from the Platform on
 * first request and kept in a static map. It also turns arbitrary objects into maps through a Gson
 * JSON round trip, and builds second-resolution timestamp strings. clearDatabases empties the
 * cache, so the next getDatabase call for any key fetches a fresh instance.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Platform;

public final class Firestore {

	public static void clearDatabases() {
		databases.clear();
	}

	/**
	 * Serializes the object to JSON and parses it back as Object, so a JSON object comes back as a
	 * Map with numbers as Double; a String, a List or a boxed number gives an empty HashMap, and a
	 * null argument throws at getClass.
	 */
	public static Map<String, Object> convertDataToMap(Object object) {
		Class<?> cls = object.getClass();
		Object converted = null;
		if (!cls.isPrimitive() && !cls.equals(String.class)) {
			converted = gson.fromJson(gson.toJson(object), Object.class);
		}
		return converted instanceof Map<?, ?> ? (Map<String, Object>) converted : new HashMap<String, Object>();
	}

	public static String getCurrentTimeStamp() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
	}

	public static FirestoreDatabase getDatabase() {
		return getDatabase("default");
	}

	public static String getTimestampKey(String suffix) {
		// With suffix "a" this yields the timestamp followed by " (a)"; two calls in the same
		// second with the same suffix give equal keys.
		return suffix == null ? getCurrentTimeStamp() : String.format("%s (%s)", getCurrentTimeStamp(), suffix);
	}

	public static FirestoreDatabase getDatabase(String instanceType) {
		FirestoreDatabase databaseInstance = databases.get(instanceType);
		if (databaseInstance == null) {
			// A key not yet seen is resolved by the Platform and cached, so later calls for that
			// key return the same object.
			databaseInstance = Platform.getPlatform().getInstance(FirestoreDatabase.class, instanceType);
			databases.put(instanceType, databaseInstance);
		}
		return databaseInstance;
	}

	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Map<String, FirestoreDatabase> databases = new HashMap<>();
	private static final Gson gson = new Gson();

}
