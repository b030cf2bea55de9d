/*
 * Chainable query description: each filter, ordering, limit and cursor method returns a
 * FirestoreQuery, so calls can be chained before fetching. Results reach a FirestoreQueryListener,
 * once through get or repeatedly through addSnapshotListener.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.List;

public interface FirestoreQuery {

	/**
	 * The Changes argument decides whether metadata changes are delivered; keep the returned
	 * registration to stop listening later.
	 */
	FirestoreListenerRegistration addSnapshotListener(FirestoreMetadata.Changes includeMetadataChanges, FirestoreQueryListener listener);

	FirestoreListenerRegistration addSnapshotListener(FirestoreQueryListener listener);

	/**
	 * Each cursor method comes in two forms, anchored at a document snapshot or at a list of field
	 * values.
	 */
	FirestoreQuery endAt(FirestoreDocumentSnapshot snapshot);

	FirestoreQuery endAt(Object... fieldValues);

	FirestoreQuery endBefore(FirestoreDocumentSnapshot snapshot);

	FirestoreQuery endBefore(Object... fieldValues);

	void get(FirestoreQueryListener listener);

	/**
	 * FirestoreSource selects DEFAULT, SERVER or CACHE for this single read.
	 */
	void get(FirestoreSource source, FirestoreQueryListener listener);

	FirestoreDatabase getDatabase();

	FirestoreQuery limit(long limit);

	FirestoreQuery limitToLast(long limit);

	/**
	 * A FirestoreFieldPath overload can order by the document id through
	 * FirestoreFieldPath.documentId(), which a field-name string cannot express.
	 */
	FirestoreQuery orderBy(FirestoreFieldPath fieldPath);

	FirestoreQuery orderBy(FirestoreFieldPath fieldPath, Direction directionStr);

	FirestoreQuery orderBy(String field);

	FirestoreQuery orderBy(String field, Direction directionStr);

	FirestoreQuery startAfter(FirestoreDocumentSnapshot snapshot);

	FirestoreQuery startAfter(Object... fieldValues);

	FirestoreQuery startAt(FirestoreDocumentSnapshot snapshot);

	FirestoreQuery startAt(Object... fieldValues);

	/**
	 * Every filter has a FirestoreFieldPath form and a String form; In, NotIn and ArrayContainsAny
	 * take a List of values, the others a single value.
	 */
	FirestoreQuery whereArrayContains(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereArrayContains(String field, Object value);

	FirestoreQuery whereArrayContainsAny(FirestoreFieldPath fieldPath, List<?> values);

	FirestoreQuery whereArrayContainsAny(String field, List<?> values);

	FirestoreQuery whereEqualTo(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereEqualTo(String field, Object value);

	FirestoreQuery whereGreaterThan(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereGreaterThan(String field, Object value);

	FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value);

	FirestoreQuery whereIn(FirestoreFieldPath fieldPath, List<?> values);

	FirestoreQuery whereIn(String field, List<?> values);

	FirestoreQuery whereLessThan(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereLessThan(String field, Object value);

	FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereLessThanOrEqualTo(String field, Object value);

	FirestoreQuery whereNotEqualTo(FirestoreFieldPath fieldPath, Object value);

	FirestoreQuery whereNotEqualTo(String field, Object value);

	FirestoreQuery whereNotIn(FirestoreFieldPath fieldPath, List<?> values);

	FirestoreQuery whereNotIn(String field, List<?> values);

	public enum Direction {
		ASCENDING,
		DESCENDING
	}

}
