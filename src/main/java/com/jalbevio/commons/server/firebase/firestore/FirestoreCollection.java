package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback2;

/**
 * A collection of documents; it can be queried like any FirestoreQuery.
 */
public interface FirestoreCollection extends FirestoreQuery {

	/**
	 * Adds a document with a generated id; the callback gets the new document or the error.
	 */
	void add(Map<String, Object> data, Callback2<FirestoreDocument, Throwable> callback);

	void add(Object data, Callback2<FirestoreDocument, Throwable> callback);

	/**
	 * A new document with a generated id, not yet written.
	 */
	FirestoreDocument document();

	/**
	 * documentPath is relative to this collection.
	 */
	FirestoreDocument document(String documentPath);

	String getId();

	/**
	 * The document holding this collection, or null for a top-level collection.
	 */
	FirestoreDocument getParent();

	/**
	 * The full path from the database root; getId is only its last segment.
	 */
	String getPath();

}
