/*
 * Adapts an Android SDK Transaction to the neutral interface. Each operation casts its document
 * argument to AndroidFirestoreDocument and calls the SDK with the unwrapped DocumentReference.
 * Write methods return this so that calls can be chained. Values are converted with the database.
 * Firestore transactions require every read to come before any write.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._map;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._opts;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._value;

import com.google.firebase.firestore.Transaction;

import java.util.Map;

class AndroidFirestoreTransaction implements FirestoreTransaction {

  final AndroidFirestoreDatabase db;
  private final Transaction transaction;

  AndroidFirestoreTransaction(AndroidFirestoreDatabase db, Transaction transaction) {
    this.db = db;
    this.transaction = transaction;
  }

  @Override
  public FirestoreTransaction delete(FirestoreDocument document) {
    // The cast throws ClassCastException for a document from another implementation.
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    transaction.delete(doc.document);
    return this;
  }

  @Override
  public FirestoreDocumentSnapshot get(FirestoreDocument document) throws Exception {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    // The SDK read can throw, and the throws Exception clause lets that propagate to the
    // transaction function; the snapshot wraps the caller's own document wrapper.
    return new AndroidFirestoreDocumentSnapshot(doc, transaction.get(doc.document));
  }

  @Override
  public FirestoreTransaction set(FirestoreDocument document, Object pojo) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    transaction.set(doc.document, _value(db, pojo));
    return this;
  }

  @Override
  public FirestoreTransaction update(FirestoreDocument document, Map<String, Object> data) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    // update converts a field map with _map, while set converts a POJO with _value.
    transaction.update(doc.document, _map(db, data));
    return this;
  }

  @Override
  public FirestoreTransaction set(FirestoreDocument document, Object pojo, FirestoreSetOptions options) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    transaction.set(doc.document, _value(db, pojo), _opts(options));
    return this;
  }

}
