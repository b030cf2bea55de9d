/*
 * Supplies Android SDK FieldValue sentinels for the platform-neutral field-value API. Each method
 * returns the SDK object typed as Object, so it can be placed into the maps and POJOs given to
 * document, transaction or batch writes.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.FieldValue;

class AndroidFirestoreFieldValueImpl implements FirestoreFieldValueImpl {

  @Override
  public Object arrayRemove(Object... elements) {
    return FieldValue.arrayRemove(elements);
  }

  @Override
  public Object arrayUnion(Object... elements) {
    return FieldValue.arrayUnion(elements);
  }

  @Override
  public Object delete() {
    return FieldValue.delete();
  }

  @Override
  public Object increment(long value) {
    return FieldValue.increment(value);
  }

  @Override
  public Object serverTimestamp() {
    return FieldValue.serverTimestamp();
  }

  @Override
  public Object increment(double value) {
    return FieldValue.increment(value);
  }

}
