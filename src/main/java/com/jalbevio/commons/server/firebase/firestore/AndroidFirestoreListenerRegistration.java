/*
 * Holds the ListenerRegistration returned by an SDK addSnapshotListener call, so that callers can
 * detach the listener through the neutral interface; remove forwards to it.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.ListenerRegistration;

/**
 * Android specific listener registration implementation.
 */
class AndroidFirestoreListenerRegistration implements FirestoreListenerRegistration {

  private final ListenerRegistration registration;

  AndroidFirestoreListenerRegistration(ListenerRegistration registration) {
    this.registration = registration;
  }

  @Override
  public void remove() {
    registration.remove();
  }

}
