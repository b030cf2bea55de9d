/*
 * Platform-supplied backend behind FirestoreFieldValue; each method yields what its same-named
 * static counterpart returns.
 */
package com.jalbevio.commons.server.firebase.firestore;

public interface FirestoreFieldValueImpl {

	Object arrayRemove(Object... elements);

	Object arrayUnion(Object... elements);

	Object delete();

	Object increment(double value);

	Object increment(long value);

	Object serverTimestamp();

}
