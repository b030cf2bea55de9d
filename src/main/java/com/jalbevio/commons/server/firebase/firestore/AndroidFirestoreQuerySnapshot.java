/*
 * Wraps an Android SDK QuerySnapshot. The constructor builds the document snapshot wrappers once.
 * Each wrapper gets a new AndroidFirestoreDocument made from the document's reference and the
 * query's database, so getDocuments, iterator and toObjects all read the same list. Size and
 * emptiness come from the SDK snapshot. Document changes are converted anew on each call.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._changes;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._docChange;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._metadata;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AndroidFirestoreQuerySnapshot implements FirestoreQuerySnapshot {

  private final AndroidFirestoreQuery query;
  private final QuerySnapshot snapshot;
  /**
   * This list is returned directly by getDocuments, so a caller that changes it also changes what
   * iterator and toObjects see.
   */
  private final List<FirestoreDocumentSnapshot> documents;

  AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery query, QuerySnapshot snapshot) {
    this.query = query;
    this.snapshot = snapshot;

    documents = new ArrayList<>();

    for(DocumentSnapshot doc : snapshot.getDocuments()) {
      documents.add(
        new AndroidFirestoreDocumentSnapshot(
          new AndroidFirestoreDocument(query.db, doc.getReference()),
          doc
        )
      );
    }
  }

  @Override
  public List<FirestoreDocumentChange> getDocumentChanges() {
    // With no argument, changes that only touch metadata are excluded.
    return getDocumentChanges(FirestoreMetadata.Changes.EXCLUDE);
  }

  @Override
  public List<FirestoreDocumentSnapshot> getDocuments() {
    return documents;
  }

  @Override
  public FirestoreMetadata getMetadata() {
    return _metadata(snapshot.getMetadata());
  }

  @Override
  public FirestoreQuery getQuery() {
    return query;
  }

  @Override
  public boolean isEmpty() {
    return snapshot.isEmpty();
  }

  @Override
  public Iterator<FirestoreDocumentSnapshot> iterator() {
    return documents.iterator();
  }

  @Override
  public int size() {
    return snapshot.size();
  }

  @Override
  public <T> List<T> toObjects(Class<T> cls) {
    List<T> ret = new ArrayList<>();

    // The result keeps the order and size of documents, with one converted object per snapshot.
    for(FirestoreDocumentSnapshot ds : documents) {
      ret.add(
        ds.toObject(cls)
      );
    }

    return ret;
  }


  @Override
  public List<FirestoreDocumentChange> getDocumentChanges(FirestoreMetadata.Changes metadataChanges) {
    // A new list is built on each call, with every SDK change converted by _docChange using the
    // query's database.
    List<DocumentChange> list = snapshot.getDocumentChanges(_changes(metadataChanges));

    List<FirestoreDocumentChange> ret = new ArrayList<>();

    for(DocumentChange e : list) {
      ret.add(
        _docChange(query.db, e)
      );
    }

    return ret;
  }

}
