/*
 * Callback for query results; onComplete receives both the snapshot and a Throwable in one call.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreQueryListener {
	void onComplete(FirestoreQuerySnapshot snapshot, Throwable e);
}
