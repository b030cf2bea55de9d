/*
 * Receives the outcome of a document read or listener: a snapshot or an error.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreDocumentListener {
	void onComplete(FirestoreDocumentSnapshot snapshot, Throwable e);
}
