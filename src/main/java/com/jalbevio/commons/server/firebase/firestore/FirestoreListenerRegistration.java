/*
 * Handle returned by FirestoreQuery.addSnapshotListener; remove ends that registration.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreListenerRegistration {
	void remove();
}
