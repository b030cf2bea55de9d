/*
 * Read access to one document's contents: lookup by field name, typed getters returning boxed
 * values, the whole data map, id, reference, metadata and conversion into a Java class.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

public interface FirestoreDocumentSnapshot {

	boolean contains(String field);

	boolean exists();

	Object get(String field);

	Boolean getBoolean(String field);

	Map<String, Object> getData();

	FirestoreDocument getDocument();

	Double getDouble(String field);

	String getId();

	Long getLong(String field);

	FirestoreMetadata getMetadata();

	String getString(String field);

	<T> T toObject(Class<T> javaClass);

}
