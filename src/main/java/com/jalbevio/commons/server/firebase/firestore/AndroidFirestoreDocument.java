/*
 * Adapts an Android SDK DocumentReference to the platform-neutral FirestoreDocument interface.
 * Each write first converts its input through the AndroidFirestoreConverters helpers, using the
 * owning database. It then reports completion by passing the task's exception to an optional
 * callback; that exception is null when the task succeeds. Reads and snapshot listeners wrap each
 * SDK DocumentSnapshot in an AndroidFirestoreDocumentSnapshot that points back at this object. The
 * navigation methods build new collection wrappers that share the same database.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._changes;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._map;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._opts;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._source;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._value;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.Map;

import org.robovm.pods.Callback1;

class AndroidFirestoreDocument implements FirestoreDocument {

  /**
   * Every converter call needs this database, and it is handed to each collection wrapper built
   * here, so children convert values the same way.
   */
  final AndroidFirestoreDatabase db;
  final DocumentReference document;

  AndroidFirestoreDocument(AndroidFirestoreDatabase db, DocumentReference document) {
    this.db = db;
    this.document = document;
  }

  @Override
  public FirestoreListenerRegistration addSnapshotListener(FirestoreDocumentListener listener) {
    // Callers that don't choose a metadata mode get EXCLUDE through the two-argument overload.
    return addSnapshotListener(FirestoreMetadata.Changes.EXCLUDE, listener);
  }

  @Override
  public FirestoreCollection collection(String path) {
    return new AndroidFirestoreCollection(db, document.collection(path));
  }

  @Override
  public void delete(final Callback1<Throwable> callback) {
    document.delete()
    .addOnCompleteListener(task -> {
      // The callback is optional; with null the write still runs, but its outcome is not reported
      // anywhere.
      if(callback != null) {
        // getException is null for a successful task, so the callback receives null on success and
        // the failure otherwise.
        callback.invoke(task.getException());
      }
    });
            
  }

  @Override
  public void get(FirestoreDocumentListener listener) {
    get(FirestoreSource.DEFAULT, listener);
  }

  @Override
  public FirestoreDatabase getDatabase() {
    return db;
  }

  @Override
  public String getId() {
    return document.getId();
  }

  @Override
  public FirestoreCollection getParent() {
    // A new wrapper is built on each call, so two results are never the same object even for the
    // same parent.
    return new AndroidFirestoreCollection(db, document.getParent());
  }

  @Override
  public String getPath() {
    return document.getPath();
  }

  @Override
  public void set(Map<String, Object> data, final Callback1<Throwable> callback) {
    document.set(_map(db, data))
    .addOnCompleteListener(task -> {
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

  @Override
  public void update(Map<?, ?> data, final Callback1<Throwable> callback) {
    // Keys are copied into a String-keyed map because the SDK update call used here takes
    // Map<String, Object>.
    Map<String, Object> newMap = new HashMap<>();

    for(Map.Entry<?, ?> entry : data.entrySet()) {
      Object key = entry.getKey();
      if(key instanceof FirestoreFieldPath) {
        // The throw happens before anything is sent, so a map that mixes field paths and strings
        // applies no fields at all.
        throw new RuntimeException("FirestoreFieldPath objects in update are not supported in the Android library yet!");
      } else {
        // Non-string keys become their String.valueOf form, e.g. Integer 5 becomes "5" and a null
        // key becomes "null"; if 1 and "1" are both present, the entry iterated later overwrites
        // the earlier one.
        newMap.put(String.valueOf(key), entry.getValue());
      }
    }

    document.update(_map(db, newMap))
    .addOnCompleteListener(task -> {
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

  @Override
  public FirestoreListenerRegistration addSnapshotListener(FirestoreMetadata.Changes metadataChanges, final FirestoreDocumentListener listener) {
    ListenerRegistration registration = document.addSnapshotListener(
      _changes(metadataChanges),
      (snapshot, exception) -> {
        // The SDK can deliver a null snapshot together with an error, so the listener then gets
        // null and the exception instead of a wrapper.
        listener.onComplete(
          snapshot != null ? new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, snapshot) : null,
          exception
        );
      });

    return new AndroidFirestoreListenerRegistration(
      registration
    );
  }

  @Override
  public void get(FirestoreSource source, final FirestoreDocumentListener listener) {
    document.get(_source(source))
    .addOnCompleteListener(task -> {
      // getResult throws on a failed task, so the failure branch passes only the exception, with a
      // null snapshot.
      if(task.isSuccessful()) {
        listener.onComplete(
          new AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument.this, task.getResult()),
          null
        );
      } else {
        listener.onComplete(null, task.getException());
      }
    });
  }

  @Override
  public void set(Map<String, Object> data, FirestoreSetOptions options, final Callback1<Throwable> callback) {
    document.set(_map(db, data), _opts(options))
    .addOnCompleteListener(task -> {
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

  @Override
  public void set(Object pojo, final Callback1<Throwable> callback) {
    // A POJO goes through _value, while the map overloads go through _map.
    document.set(_value(db, pojo))
    .addOnCompleteListener(task -> {
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

  @Override
  public void set(Object pojo, FirestoreSetOptions options, final Callback1<Throwable> callback) {
    document.set(_value(db, pojo), _opts(options))
    .addOnCompleteListener(task -> {
      if(callback != null) {
        callback.invoke(task.getException());
      }
    });
  }

}
