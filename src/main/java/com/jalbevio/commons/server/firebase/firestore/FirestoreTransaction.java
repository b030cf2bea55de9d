/*
 * Operations inside a transaction: a document read that can throw, and set, update and delete
 * writes that each return a FirestoreTransaction for chaining. Function is the callback shape that
 * receives the transaction and returns a result.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Map;

public interface FirestoreTransaction {

	public interface Function<T> {
		T apply(FirestoreTransaction transaction);
	}

	FirestoreTransaction delete(FirestoreDocument document);

	FirestoreDocumentSnapshot get(FirestoreDocument document) throws Exception;

	FirestoreTransaction set(FirestoreDocument document, Object data);

	FirestoreTransaction set(FirestoreDocument document, Object data, FirestoreSetOptions options);

	FirestoreTransaction update(FirestoreDocument document, Map<String, Object> data);

}
