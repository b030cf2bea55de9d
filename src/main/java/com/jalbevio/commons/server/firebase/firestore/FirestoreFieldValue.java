/*
 * Static factories for special field values: array union and removal, delete, increment, and
 * server timestamp. Each fetches the FirestoreFieldValueImpl from the Platform and returns its
 * result as a plain Object.
 */
package com.jalbevio.commons.server.firebase.firestore;

import org.robovm.pods.Platform;

public final class FirestoreFieldValue {

	/**
	 * Array and increment values are created anew on every call and are never cached.
	 */
	public static Object arrayRemove(Object... elements) {
		return Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).arrayRemove(elements);
	}

	public static Object arrayUnion(Object... elements) {
		return Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).arrayUnion(elements);
	}

	public static Object delete() {
		// Cached after the first call, so every later call returns the same object; if the
		// implementation returns null, the next call asks again.
		if (DELETE == null) {
			DELETE = Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).delete();
		}
		return DELETE;
	}

	public static Object increment(double value) {
		return Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).increment(value);
	}

	public static Object increment(long value) {
		return Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).increment(value);
	}

	public static Object serverTimestamp() {
		if (SERVER_TIMESTAMP == null) {
			SERVER_TIMESTAMP = Platform.getPlatform().getInstance(FirestoreFieldValueImpl.class).serverTimestamp();
		}
		return SERVER_TIMESTAMP;
	}

	private FirestoreFieldValue() {
	}

	private static Object DELETE;
	private static Object SERVER_TIMESTAMP;
}
