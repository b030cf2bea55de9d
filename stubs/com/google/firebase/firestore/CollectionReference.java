/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. A collection path; as a Query it finds the documents
 * directly inside it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference extends Query {

    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null);
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /** The document that holds this collection; null for a top-level collection. */
    public DocumentReference getParent() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? null : new DocumentReference(firestore, path.substring(0, slash));
    }

    /** A new document with an automatic id. */
    public DocumentReference document() {
        return document(FirebaseFirestore.newId());
    }

    public DocumentReference document(String documentPath) {
        return firestore.document(path + "/" + documentPath);
    }

    /** Writes the data to a new document with an automatic id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference document = document();
        Task<Void> write = document.set(data);
        // This task is already complete on return, while the real one completes only when the
        // server accepts the write.
        return write.isSuccessful() ? Tasks.forResult(document) : Tasks.forException(write.getException());
    }
}
