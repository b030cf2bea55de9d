/*
 * Data source choice passed to FirestoreQuery.get with a source argument.
 */
package com.jalbevio.commons.server.firebase.firestore;

public enum FirestoreSource {
	DEFAULT,
	SERVER,
	CACHE
}
