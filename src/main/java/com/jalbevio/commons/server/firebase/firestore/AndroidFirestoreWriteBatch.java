/*
 * Queues writes on an Android SDK WriteBatch. delete, set and update only record operations and
 * return this for chaining, after casting each document argument to AndroidFirestoreDocument.
 * Nothing is sent until commit, which reports the result through an optional callback: null on
 * success, the exception on failure.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._map;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._opts;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._value;

import com.google.firebase.firestore.WriteBatch;

import java.util.Map;

import org.robovm.pods.Callback1;

class AndroidFirestoreWriteBatch implements FirestoreWriteBatch {

  private final AndroidFirestoreDatabase db;
  /**
   * Package-visible so that other classes in the package can reach the SDK batch.
   */
  final WriteBatch writeBatch;

  AndroidFirestoreWriteBatch(AndroidFirestoreDatabase db, WriteBatch writeBatch) {
    this.db = db;
    this.writeBatch = writeBatch;
  }

  @Override
  public void commit(final Callback1<Throwable> callback) {
    writeBatch.commit()
    .addOnCompleteListener(task -> {
      // With a null callback the commit still runs, but its outcome is not reported.
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

  @Override
  public FirestoreWriteBatch delete(FirestoreDocument document) {
    // The cast throws ClassCastException for documents from another implementation.
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    writeBatch.delete(doc.document);
    return this;
  }

  @Override
  public FirestoreWriteBatch set(FirestoreDocument document, Object pojo) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    writeBatch.set(doc.document, _value(db, pojo));
    return this;
  }

  @Override
  public FirestoreWriteBatch update(FirestoreDocument document, Map<String, Object> data) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    // update converts a field map with _map; set converts the POJO with _value, plus _opts when
    // options are given.
    writeBatch.update(doc.document, _map(db, data));
    return this;
  }

  @Override
  public FirestoreWriteBatch set(FirestoreDocument document, Object pojo, FirestoreSetOptions options) {
    AndroidFirestoreDocument doc = (AndroidFirestoreDocument)document;
    writeBatch.set(doc.document, _value(db, pojo), _opts(options));
    return this;
  }

}
