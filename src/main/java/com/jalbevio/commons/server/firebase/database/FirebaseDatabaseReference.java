package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * Access to one realtime database: the platform's own client (AndroidFirebaseDatabaseReference)
 * or the REST client (FirebaseRESTDatabaseReference). Paths are relative to the database root; a
 * timestamp key, when given, is written with the server timestamp.
 */
public interface FirebaseDatabaseReference {
	/**
	 * Blocking: pushes the value under a new child and returns its key, or null on failure.
	 */
	<T> String addValue (String path, T value, String timestampKey);

	<T> void addValue (String path, T value, String timestampKey, FirebaseDataResponse<String> callback);

	/**
	 * Removes the value at path together with all children under it.
	 */
	void deleteValue (String path, Callback1<Throwable> callback);

	<T> void getValue (String path, Class<T> type, FirebaseDataResponse<T> callback);

	<T> void query (String path, FirebaseDatabaseQuery query, Class<T> type, FirebaseDataResponse<Map<String, T>> callback);

	void setAuthToken (String authToken);

	/**
	 * Blocking: returns whether the write succeeded.
	 */
	<T> boolean setValue (String path, T value, String timestampKey);

	<T> void setValue (String path, T value, String timestampKey, Callback1<Throwable> callback);

	/**
	 * Writes only the keys in the map; other children under path keep their values.
	 */
	void updateValue (String path, Map<String, Object> value, String timestampKey, Callback1<Throwable> callback);
}
