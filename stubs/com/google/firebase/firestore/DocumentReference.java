/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. A document path in the in-memory store of its instance.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        return write(FirebaseFirestore.Write.set(this, data));
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(FirebaseFirestore.Write.set(this, data, options));
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return write(FirebaseFirestore.Write.update(this, data));
    }

    public Task<Void> delete() {
        return write(FirebaseFirestore.Write.delete(this));
    }

    private Task<Void> write(FirebaseFirestore.Write write) {
        try {
            firestore.commit(Collections.singletonList(write));
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
        // The task is already complete on return, whereas the SDK's write task stays pending until
        // the backend confirms the write.
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get(Source source) {
        synchronized (firestore) {
            return Tasks.forResult(snapshot(source == Source.CACHE));
        }
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        // metadataChanges is ignored, and the first event arrives before this returns, on the
        // calling thread, whereas the SDK calls listeners asynchronously.
        return firestore.watch(this, listener);
    }

    /** Must hold the lock of the instance. */
    DocumentSnapshot snapshot(boolean fromCache) {
        return new DocumentSnapshot(this, firestore.documents.get(path), new SnapshotMetadata(false, fromCache));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).firestore == firestore
                && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
