/*
 * A path either targets the document id or holds a sequence of field names. Each factory sets
 * exactly one of the two, leaving the other false or null.
 */
package com.jalbevio.commons.server.firebase.firestore;

public final class FirestoreFieldPath {

	public static FirestoreFieldPath documentId() {
		return new FirestoreFieldPath(true);
	}

	public static FirestoreFieldPath of(String... fieldNames) {
		return new FirestoreFieldPath(fieldNames);
	}

	private FirestoreFieldPath(boolean documentId) {
		this.documentId = documentId;
	}

	private FirestoreFieldPath(String... fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * Protected, so package code can read which form the path takes.
	 */
	protected boolean documentId;
	protected String[] fieldNames;

}
