package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

import org.robovm.pods.Callback1;

/**
 * One document. The write callbacks receive null on success and the Throwable on failure.
 */
public interface FirestoreDocument {

	/**
	 * Calls the listener on every change until the returned registration is removed.
	 */
	FirestoreListenerRegistration addSnapshotListener(FirestoreDocumentListener listener);

	FirestoreListenerRegistration addSnapshotListener(FirestoreMetadata.Changes metadataChanges, FirestoreDocumentListener listener);

	FirestoreCollection collection(String path);

	void delete(Callback1<Throwable> callback);

	void get(FirestoreDocumentListener listener);

	void get(FirestoreSource source, FirestoreDocumentListener listener);

	FirestoreDatabase getDatabase();

	String getId();

	FirestoreCollection getParent();

	String getPath();

	void set(Map<String, Object> data, Callback1<Throwable> callback);

	/**
	 * The options can merge data into the existing fields instead of replacing the whole document.
	 */
	void set(Map<String, Object> data, FirestoreSetOptions options, Callback1<Throwable> callback);

	/**
	 * The object is converted to plain maps, lists and values before it is written.
	 */
	void set(Object pojo, Callback1<Throwable> callback);

	void set(Object pojo, FirestoreSetOptions options, Callback1<Throwable> callback);

	/**
	 * Unlike set, changes only the given fields.
	 */
	void update(Map<?, ?> data, Callback1<Throwable> callback);

}
