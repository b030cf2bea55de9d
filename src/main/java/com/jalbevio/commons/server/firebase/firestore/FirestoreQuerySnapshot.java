/*
 * Result of a query: the matched documents as a list or by iteration, count and emptiness,
 * per-document changes, metadata, the originating query and bulk conversion into Java objects.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public interface FirestoreQuerySnapshot extends Iterable<FirestoreDocumentSnapshot> {

	List<FirestoreDocumentChange> getDocumentChanges();

	List<FirestoreDocumentChange> getDocumentChanges(FirestoreMetadata.Changes includeMetadataChanges);

	List<FirestoreDocumentSnapshot> getDocuments();

	FirestoreMetadata getMetadata();

	FirestoreQuery getQuery();

	boolean isEmpty();

	@Override
	Iterator<FirestoreDocumentSnapshot> iterator();

	int size();

	<T> List<T> toObjects(Class<T> javaClass);

}
