/*
 * Describes one document's change within a query snapshot: the document, whether it was added,
 * modified or removed, and its old and new positions. The constructor is package-private, so only
 * code in this package creates instances.
 */
package com.jalbevio.commons.server.firebase.firestore;

public final class FirestoreDocumentChange {

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof FirestoreDocumentChange) {
			FirestoreDocumentChange change = (FirestoreDocumentChange) o;
			// Compares all four fields; type and document must be non-null, since both equals and
			// hashCode call methods on them.
			result = type.equals(change.type) && document.equals(change.document) && oldIndex == change.oldIndex && newIndex == change.newIndex;
		}
		return result;
	}

	public FirestoreDocumentSnapshot getDocument() {
		return document;
	}

	public int getNewIndex() {
		return newIndex;
	}

	public int getOldIndex() {
		return oldIndex;
	}

	public Type getType() {
		return type;
	}

	@Override
	public int hashCode() {
		//@formatter:off
		int hash = type.hashCode();
		// Folds the same four fields as equals with multiplier 31, so equal changes always produce
		// equal hashes.
		hash = hash * 31 + document.hashCode();
		hash = hash * 31 + oldIndex;
		hash = hash * 31 + newIndex;
		return hash;
		//@formatter:on
	}

	FirestoreDocumentChange(FirestoreDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
		this.type = type;
		this.document = document;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
	}

	private final FirestoreDocumentSnapshot document;
	private final int newIndex;
	private final int oldIndex;
	private final Type type;

	public enum Type {
		ADDED, MODIFIED, REMOVED
	}

}
