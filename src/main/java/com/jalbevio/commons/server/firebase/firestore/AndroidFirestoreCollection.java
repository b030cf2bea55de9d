/*
 * Wraps an Android Firestore collection reference behind the FirestoreCollection interface and
 * inherits its query behaviour from AndroidFirestoreQuery. Writes convert the caller's data with
 * AndroidFirestoreConverters. Each document reference handed back is wrapped with the same
 * database, so later calls keep using its Gson instance.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;

import java.util.Map;

import org.robovm.pods.Callback2;

class AndroidFirestoreCollection extends AndroidFirestoreQuery
		implements FirestoreCollection {
	/**
	 * Kept alongside the superclass's query so that collection-only calls such as add and document
	 * have the typed reference.
	 */
	private final CollectionReference collection;

	AndroidFirestoreCollection (AndroidFirestoreDatabase _db, CollectionReference _collection) {
		super(_db, _collection);
		collection = _collection;
	}

	/**
	 * Completes asynchronously: on success the callback gets the wrapped new document, on failure
	 * the task's exception. A null callback still performs the write.
	 */
	@Override
	public void add (Map<String, Object> data,
	                 Callback2<FirestoreDocument, Throwable> callback) {
		collection.add(AndroidFirestoreConverters._map(db, data)).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				DocumentReference ref = task.getResult();
				AndroidFirestoreDocument document = new AndroidFirestoreDocument(db, ref);
				if (callback != null) {
					callback.invoke(document, null);
				}
			} else {
				if (callback != null) {
					callback.invoke(null, task.getException());
				}
			}
		});
	}

	@Override
	public FirestoreDocument document () {
		return new AndroidFirestoreDocument(db, collection.document());
	}

	@Override
	public String getId () {
		return collection.getId();
	}

	@Override
	public FirestoreDocument getParent () {
		// Stays null for a top-level collection, which has no parent document.
		FirestoreDocument result = null;
		DocumentReference ref = collection.getParent();
		if (ref != null) {
			result = new AndroidFirestoreDocument(db, ref);
		}
		return result;
	}

	@Override
	public String getPath () {
		return collection.getPath();
	}

	/**
	 * Same flow as the map overload, but any object other than a String is first turned into
	 * Gson's generic form by _value.
	 */
	@Override
	public void add (Object data,
	                 Callback2<FirestoreDocument, Throwable> callback) {
		collection.add(AndroidFirestoreConverters._value(db, data)).addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				DocumentReference ref = task.getResult();
				AndroidFirestoreDocument document = new AndroidFirestoreDocument(db, ref);
				if (callback != null) {
					callback.invoke(document, null);
				}
			} else {
				if (callback != null) {
					callback.invoke(null, task.getException());
				}
			}
		});
	}

	@Override
	public FirestoreDocument document (String documentPath) {
		return new AndroidFirestoreDocument(db, collection.document(documentPath));
	}
}
