/*
 * Two flags describing a snapshot: whether it has pending writes and whether it came from the
 * cache.
 */
package com.jalbevio.commons.server.firebase.firestore;

public final class FirestoreMetadata {

	public boolean hasPendingWrites() {
		return hasPendingWrites;
	}

	public boolean isFromCache() {
		return isFromCache;
	}

	protected FirestoreMetadata(boolean hasPendingWrites, boolean isFromCache) {
		this.hasPendingWrites = hasPendingWrites;
		this.isFromCache = isFromCache;
	}

	protected boolean hasPendingWrites;
	protected boolean isFromCache;

	/**
	 * Passed to addSnapshotListener and getDocumentChanges to include or exclude metadata changes.
	 */
	public enum Changes {
		EXCLUDE,
		INCLUDE
	}

}
