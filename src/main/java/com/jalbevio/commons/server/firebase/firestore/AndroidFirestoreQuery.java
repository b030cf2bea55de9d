/*
 * Wraps an Android SDK Query as an immutable builder. Each filter, ordering, limit and cursor
 * method calls the SDK method, which returns a new Query, and wraps that with the same database;
 * this instance is left unchanged. Filter values pass through _value or _values with the database,
 * field paths through _path, and directions through _dir. Snapshot-based cursors require
 * AndroidFirestoreDocumentSnapshot arguments. get and addSnapshotListener wrap their results in
 * AndroidFirestoreQuerySnapshot objects that refer back to this query.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._changes;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._dir;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._path;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._source;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._value;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._values;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.List;

class AndroidFirestoreQuery implements FirestoreQuery {

  /**
   * Package-visible because query snapshots read it to build document wrappers and to convert
   * document changes.
   */
  final AndroidFirestoreDatabase db;
  private final Query query;

  AndroidFirestoreQuery(AndroidFirestoreDatabase db, Query query) {
    this.db = db;
    this.query = query;
  }

  /**
   * Carrying the database forward lets every query in a chain such as
   * whereEqualTo(...).orderBy(...).limit(10) keep converting values.
   */
  private FirestoreQuery wrapQuery(Query q) {
    return new AndroidFirestoreQuery(db, q);
  }

  @Override
  public FirestoreListenerRegistration addSnapshotListener(FirestoreQueryListener listener) {
    return addSnapshotListener(FirestoreMetadata.Changes.EXCLUDE, listener);
  }

  @Override
  public FirestoreQuery endAt(FirestoreDocumentSnapshot snapshot) {
    // The cast throws ClassCastException for a snapshot from another implementation; the unwrapped
    // SDK snapshot sets the cursor at that document.
    AndroidFirestoreDocumentSnapshot obj = (AndroidFirestoreDocumentSnapshot)snapshot;
    return wrapQuery(query.endAt(obj.snapshot));
  }

  @Override
  public FirestoreQuery endBefore(FirestoreDocumentSnapshot snapshot) {
    AndroidFirestoreDocumentSnapshot obj = (AndroidFirestoreDocumentSnapshot)snapshot;
    return wrapQuery(query.endBefore(obj.snapshot));
  }

  @Override
  public void get(FirestoreQueryListener listener) {
    get(FirestoreSource.DEFAULT, listener);
  }

  @Override
  public FirestoreDatabase getDatabase() {
    return db;
  }

  @Override
  public FirestoreQuery limit(long limit) {
    return wrapQuery(query.limit(limit));
  }

  @Override
  public FirestoreQuery limitToLast(long limit) {
    // The SDK rejects a limitToLast query that has no orderBy clause when the query is run, not
    // here.
    return wrapQuery(query.limitToLast(limit));
  }

  @Override
  public FirestoreQuery orderBy(String field) {
    return wrapQuery(query.orderBy(field));
  }

  @Override
  public FirestoreQuery startAfter(FirestoreDocumentSnapshot snapshot) {
    AndroidFirestoreDocumentSnapshot obj = (AndroidFirestoreDocumentSnapshot)snapshot;
    return wrapQuery(query.startAfter(obj.snapshot));
  }

  @Override
  public FirestoreQuery startAt(FirestoreDocumentSnapshot snapshot) {
    AndroidFirestoreDocumentSnapshot obj = (AndroidFirestoreDocumentSnapshot)snapshot;
    return wrapQuery(query.startAt(obj.snapshot));
  }

  @Override
  public FirestoreQuery whereArrayContains(String field, Object value) {
    // The single comparison value is converted with the database before it reaches the SDK filter.
    return wrapQuery(query.whereArrayContains(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereArrayContainsAny(String field, List<?> values) {
    // The whole list goes through _values, so each candidate value gets the same conversion as
    // single-value filters.
    return wrapQuery(query.whereArrayContainsAny(field, _values(db, values)));
  }

  @Override
  public FirestoreQuery whereEqualTo(String field, Object value) {
    return wrapQuery(query.whereEqualTo(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereGreaterThan(String field, Object value) {
    return wrapQuery(query.whereGreaterThan(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereGreaterThanOrEqualTo(String field, Object value) {
    return wrapQuery(query.whereGreaterThanOrEqualTo(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereIn(String field, List<?> values) {
    return wrapQuery(query.whereIn(field, _values(db, values)));
  }

  @Override
  public FirestoreQuery whereLessThan(String field, Object value) {
    return wrapQuery(query.whereLessThan(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereLessThanOrEqualTo(String field, Object value) {
    return wrapQuery(query.whereLessThanOrEqualTo(field, _value(db, value)));
  }

  @Override
  public FirestoreQuery whereNotEqualTo(String field, Object value) {
    return wrapQuery(query.whereNotEqualTo(field, _value(db, value)));
  }
  
  @Override
  public FirestoreQuery whereNotIn(String field, List<?> values) {
    return wrapQuery(query.whereNotIn(field, _values(db, values)));
  }
  
  @Override
  public FirestoreListenerRegistration addSnapshotListener(FirestoreMetadata.Changes metadataChanges, final FirestoreQueryListener listener) {
    ListenerRegistration registration = query.addSnapshotListener(
      _changes(metadataChanges),
      (snapshot, exception) -> {
        // A null snapshot arrives with an error, so the listener gets null plus the exception.
        listener.onComplete(
          snapshot != null ? new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, snapshot) : null,
          exception
        );
      });
      
    return new AndroidFirestoreListenerRegistration(
      registration
    );
  }
  
  @Override
  public void get(FirestoreSource source, final FirestoreQueryListener listener) {
    query.get(_source(source))
    .addOnCompleteListener(task -> {
      // getResult would throw for a failed task, hence the separate failure branch.
      if(task.isSuccessful()) {
        listener.onComplete(
          new AndroidFirestoreQuerySnapshot(AndroidFirestoreQuery.this, task.getResult()),
          null
        );
      } else {
        listener.onComplete(null, task.getException());
      }
    });
  }

  @Override
  public FirestoreQuery orderBy(FirestoreFieldPath fieldPath) {
    // The field-path overloads convert the neutral path with _path; otherwise they match the
    // string-field versions.
    return wrapQuery(query.orderBy(_path(fieldPath)));
  }
  
  @Override
  public FirestoreQuery whereArrayContains(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereArrayContains(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereArrayContainsAny(FirestoreFieldPath fieldPath, List<?> values) {
    return wrapQuery(query.whereArrayContainsAny(_path(fieldPath), _values(db, values)));
  }
  
  @Override
  public FirestoreQuery whereEqualTo(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereEqualTo(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereGreaterThan(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereGreaterThan(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereGreaterThanOrEqualTo(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereGreaterThanOrEqualTo(_path(fieldPath), _value(db, value)));
  }
  
  @Override
  public FirestoreQuery whereIn(FirestoreFieldPath fieldPath, List<?> values) {
    return wrapQuery(query.whereIn(_path(fieldPath), _values(db, values)));
  }

  @Override
  public FirestoreQuery whereLessThan(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereLessThan(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereLessThanOrEqualTo(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereLessThanOrEqualTo(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereNotEqualTo(FirestoreFieldPath fieldPath, Object value) {
    return wrapQuery(query.whereNotEqualTo(_path(fieldPath), _value(db, value)));
  }

  @Override
  public FirestoreQuery whereNotIn(FirestoreFieldPath fieldPath, List<?> values) {
    return wrapQuery(query.whereNotIn(_path(fieldPath), _values(db, values)));
  }
  
  @Override
  public FirestoreQuery endAt(Object... fieldValues) {
    // The fieldValues are matched in order against this query's orderBy clauses; e.g. after
    // orderBy("age").orderBy("name"), endAt(30, "Ann") ends at age 30, name "Ann". The whole array
    // goes to _value as one argument.
    return wrapQuery(query.endAt(_value(db, fieldValues)));
  }

  @Override
  public FirestoreQuery endBefore(Object... fieldValues) {
    return wrapQuery(query.endBefore(_value(db, fieldValues)));
  }
  
  @Override
  public FirestoreQuery orderBy(String field, Direction direction) {
    // The neutral Direction is mapped to the SDK direction by _dir.
    return wrapQuery(query.orderBy(field, _dir(direction)));
  }
  
  @Override
  public FirestoreQuery startAfter(Object... fieldValues) {
    return wrapQuery(query.startAfter(_value(db, fieldValues)));
  }

  @Override
  public FirestoreQuery startAt(Object... fieldValues) {
    return wrapQuery(query.startAt(_value(db, fieldValues)));
  }
  
  @Override
  public FirestoreQuery orderBy(FirestoreFieldPath fieldPath, Direction direction) {
    return wrapQuery(query.orderBy(_path(fieldPath), _dir(direction)));
  }

}
