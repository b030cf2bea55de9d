package com.jalbevio.commons.server.firebase.firestore;

import org.robovm.pods.Callback1;

/**
 * One Firestore database, handed out by Firestore.getDatabase and looked up through Platform
 * (AndroidFirestoreDatabase). The callbacks receive null on success and the Throwable on failure.
 */
public interface FirestoreDatabase {

	/**
	 * Removing the returned registration stops the listener.
	 */
	FirestoreListenerRegistration addSnapshotsInSyncListener(Runnable runnable);

	FirestoreWriteBatch batch();

	void clearPersistence(Callback1<Throwable> callback);

	FirestoreCollection collection(String collectionPath);

	FirestoreQuery collectionGroup(String collectionId);

	void disableNetwork(Callback1<Throwable> callback);

	FirestoreDocument document(String documentPath);

	void enableNetwork(Callback1<Throwable> callback);

	/**
	 * The callback receives null once the transaction has committed, or the Throwable that stopped
	 * it.
	 */
	void runTransaction(FirestoreTransaction.Function<?> update, Callback1<Throwable> callback);

	void terminate(Callback1<Throwable> callback);

	void waitForPendingWrites(Callback1<Throwable> callback);

}
