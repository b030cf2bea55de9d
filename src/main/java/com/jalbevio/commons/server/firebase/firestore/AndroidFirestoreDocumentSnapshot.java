/*
 * Wraps an Android SDK DocumentSnapshot, keeping the document wrapper it came from. That wrapper
 * is returned by getDocument, and its database is used for typed conversion. The field getters
 * delegate straight to the SDK. getData and toObject return null for a document that does not
 * exist, without reading from the snapshot.
 */
package com.jalbevio.commons.server.firebase.firestore;

import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._metadata;
import static com.jalbevio.commons.server.firebase.firestore.AndroidFirestoreConverters._type;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Map;

class AndroidFirestoreDocumentSnapshot implements FirestoreDocumentSnapshot {

  private final AndroidFirestoreDocument document;
  /**
   * Package-visible so that query cursor methods and transactions can unwrap the SDK snapshot.
   */
  final DocumentSnapshot snapshot;

  AndroidFirestoreDocumentSnapshot(AndroidFirestoreDocument document, DocumentSnapshot snapshot) {
    this.document = document;
    this.snapshot = snapshot;
  }

  @Override
  public boolean contains(String field) {
    return snapshot.contains(field);
  }

  @Override
  public boolean exists() {
    return snapshot.exists();
  }

  @Override
  public Object get(String field) {
    return snapshot.get(field);
  }

  @Override
  public Boolean getBoolean(String field) {
    return snapshot.getBoolean(field);
  }

  @Override
  public Map<String, Object> getData() {
    // A missing document yields null here, not an empty map.
    if(exists()) {
      return snapshot.getData();
    } else {
      return null;
    }
  }

  @Override
  public FirestoreDocument getDocument() {
    return document;
  }

  @Override
  public Double getDouble(String field) {
    return snapshot.getDouble(field);
  }

  @Override
  public String getId() {
    return snapshot.getId();
  }

  @Override
  public Long getLong(String field) {
    return snapshot.getLong(field);
  }

  @Override
  public FirestoreMetadata getMetadata() {
    return _metadata(snapshot.getMetadata());
  }

  @Override
  public String getString(String field) {
    return snapshot.getString(field);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T toObject(Class<T> cls) {
    if(exists()) {
      // Conversion goes through the getData map and _type with the database, not through the SDK's
      // own object mapping; the unchecked warning is suppressed for that generic return.
      return _type(document.db, getData(), cls);
    } else {
      return null;
    }
  }

}
