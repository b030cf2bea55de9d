/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. Each instance (one per Firebase app name) keeps its documents
 * in memory for the life of the process. Writes, reads, queries, transactions and batches act on
 * them at once, on the calling thread; snapshot listeners are told on registration and after every
 * write that changes what they watch. There is no network, so the network, persistence and
 * pending-write calls only end their tasks.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    /** Document data by full path ("users/abc"), guarded by this. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private final List<DocumentWatch> documentWatches = new CopyOnWriteArrayList<>();
    private final List<QueryWatch> queryWatches = new CopyOnWriteArrayList<>();
    private final List<Runnable> syncListeners = new CopyOnWriteArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return instance(FirebaseApp.DEFAULT_APP_NAME);
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        return instance(app.getName());
    }

    private static FirebaseFirestore instance(String name) {
        synchronized (instances) {
            FirebaseFirestore firestore = instances.get(name);
            if (firestore == null) {
                firestore = new FirebaseFirestore();
                instances.put(name, firestore);
            }
            return firestore;
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, true));
    }

    public Query collectionGroup(String collectionId) {
        if (collectionId == null || collectionId.isEmpty() || collectionId.contains("/")) {
            throw new IllegalArgumentException("Invalid collectionId '" + collectionId + "'. Collection IDs must not contain '/'.");
        }
        return new Query(this, null, collectionId);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, false));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function once, with no other write in between, then applies its writes together. The
     * task fails with the exception the function or the writes throw, and then nothing is written.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        List<Runnable> notifications;
        TResult result;
        try {
            // The function runs on the calling thread while this instance's lock is held and is
            // never retried, whereas the SDK runs it on a background thread and may run it several
            // times.
            synchronized (this) {
                Transaction transaction = new Transaction(this);
                result = updateFunction.apply(transaction);
                notifications = apply(transaction.writes);
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        run(notifications);
        return Tasks.forResult(result);
    }

    /** The runnable runs now, and again after every write, when all listeners have been told. */
    public ListenerRegistration addSnapshotsInSyncListener(Runnable runnable) {
        syncListeners.add(runnable);
        runnable.run();
        return () -> syncListeners.remove(runnable);
    }

    /** Nothing is kept on disk, so there is nothing to clear. */
    public Task<Void> clearPersistence() {
        // The SDK fails this task with FAILED_PRECONDITION while the instance is started; here it
        // succeeds at any time.
        return Tasks.forResult(null);
    }

    public Task<Void> disableNetwork() {
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        return Tasks.forResult(null);
    }

    /** Stops every snapshot listener of this instance; the documents stay. */
    public Task<Void> terminate() {
        // The instance stays registered and usable afterwards, and getInstance keeps returning it,
        // whereas after terminate the SDK throws IllegalStateException for calls other than
        // clearPersistence and hands out a new instance.
        for (DocumentWatch watch : documentWatches) {
            watch.active = false;
        }
        for (QueryWatch watch : queryWatches) {
            watch.active = false;
        }
        documentWatches.clear();
        queryWatches.clear();
        syncListeners.clear();
        return Tasks.forResult(null);
    }

    /** Writes are applied when they are made, so none is ever pending. */
    public Task<Void> waitForPendingWrites() {
        return Tasks.forResult(null);
    }

    private static String checkPath(String path, boolean collection) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty or null.");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
            }
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document") + " reference. "
                    + (collection ? "Collection" : "Document") + " references must have an "
                    + (collection ? "odd" : "even") + " number of segments, but " + path + " has " + segments.length);
        }
        return path;
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** Applies the writes together and tells the listeners; nothing is written when one fails. */
    void commit(List<Write> writes) throws FirebaseFirestoreException {
        List<Runnable> notifications;
        synchronized (this) {
            notifications = apply(writes);
        }
        // Listeners run here on the writing thread before the write call returns, not
        // asynchronously as in the SDK.
        run(notifications);
    }

    private static void run(List<Runnable> notifications) {
        for (Runnable notification : notifications) {
            notification.run();
        }
    }

    /** Must hold the lock. Returns the listener calls to make once it is released. */
    private List<Runnable> apply(List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write write : writes) {
            Map<String, Object> current = changed.containsKey(write.path) ? changed.get(write.path) : documents.get(write.path);
            changed.put(write.path, write.apply(current == null ? null : (Map<String, Object>) Values.normalize(current)));
        }
        Set<String> touched = new HashSet<>();
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            Map<String, Object> before = documents.get(entry.getKey());
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
            if (before == null ? entry.getValue() != null : entry.getValue() == null || Values.compare(before, entry.getValue()) != 0) {
                touched.add(entry.getKey());
            }
        }
        List<Runnable> notifications = new ArrayList<>();
        if (touched.isEmpty()) {
            return notifications;
        }
        for (DocumentWatch watch : documentWatches) {
            if (touched.contains(watch.reference.getPath())) {
                DocumentSnapshot snapshot = watch.reference.snapshot(false);
                notifications.add(() -> watch.tell(snapshot));
            }
        }
        for (QueryWatch watch : queryWatches) {
            QuerySnapshot snapshot = watch.next();
            if (snapshot != null) {
                notifications.add(() -> watch.tell(snapshot));
            }
        }
        for (Runnable runnable : syncListeners) {
            notifications.add(runnable);
        }
        return notifications;
    }

    ListenerRegistration watch(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
        DocumentWatch watch = new DocumentWatch(reference, listener);
        DocumentSnapshot first;
        synchronized (this) {
            first = reference.snapshot(false);
            documentWatches.add(watch);
        }
        watch.tell(first);
        return () -> {
            watch.active = false;
            documentWatches.remove(watch);
        };
    }

    ListenerRegistration watch(Query query, EventListener<QuerySnapshot> listener) {
        QueryWatch watch = new QueryWatch(query, listener);
        QuerySnapshot first;
        synchronized (this) {
            first = watch.next();
            queryWatches.add(watch);
        }
        watch.tell(first);
        return () -> {
            watch.active = false;
            queryWatches.remove(watch);
        };
    }

    private static final class DocumentWatch {
        final DocumentReference reference;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        DocumentWatch(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
            this.reference = reference;
            this.listener = listener;
        }

        void tell(DocumentSnapshot snapshot) {
            if (active) {
                listener.onEvent(snapshot, null);
            }
        }
    }

    private static final class QueryWatch {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        volatile boolean active = true;
        private List<QueryDocumentSnapshot> last;

        QueryWatch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Must hold the lock. The next snapshot, or null when the results did not change. */
        QuerySnapshot next() {
            List<QueryDocumentSnapshot> now = query.run(false);
            List<DocumentChange> changes = DocumentChange.between(last == null ? Collections.emptyList() : last, now);
            if (last != null && changes.isEmpty()) {
                return null;
            }
            last = now;
            return new QuerySnapshot(query, now, changes, new SnapshotMetadata(false, false));
        }

        void tell(QuerySnapshot snapshot) {
            if (active) {
                listener.onEvent(snapshot, null);
            }
        }
    }

    /** One write of a batch, a transaction or a single call. */
    static final class Write {
        enum Kind { SET, MERGE, UPDATE, DELETE }

        final String path;
        private final Kind kind;
        private final Map<String, Object> data;
        private final List<FieldPath> mask;

        private Write(String path, Kind kind, Map<String, Object> data, List<FieldPath> mask) {
            this.path = path;
            this.kind = kind;
            this.data = data;
            this.mask = mask;
        }

        static Write set(DocumentReference document, Object data) {
            return new Write(document.getPath(), Kind.SET, Values.document(data), null);
        }

        static Write set(DocumentReference document, Object data, SetOptions options) {
            return new Write(document.getPath(), Kind.MERGE, Values.document(data), options.mask);
        }

        /** Keys are field paths with dots between the names. */
        static Write update(DocumentReference document, Map<String, Object> data) {
            Map<String, Object> fields = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                FieldPath.fromDotted(entry.getKey());
                fields.put(entry.getKey(), Values.normalize(entry.getValue()));
            }
            return new Write(document.getPath(), Kind.UPDATE, fields, null);
        }

        static Write delete(DocumentReference document) {
            return new Write(document.getPath(), Kind.DELETE, null, null);
        }

        /** The document after this write, given a private copy of it before (null when missing). */
        Map<String, Object> apply(Map<String, Object> current) throws FirebaseFirestoreException {
            switch (kind) {
                case SET:
                    return (Map<String, Object>) Values.resolve(data);
                case MERGE: {
                    Map<String, Object> result = current != null ? current : new LinkedHashMap<>();
                    if (mask == null) {
                        Values.merge(result, data);
                    } else {
                        for (FieldPath field : mask) {
                            if (!Values.has(data, field.segments)) {
                                throw new IllegalArgumentException("Field '" + field + "' is specified in your field mask but missing from your input data.");
                            }
                            Values.set(result, field.segments, Values.get(data, field.segments));
                        }
                    }
                    return result;
                }
                case UPDATE: {
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + path);
                    }
                    for (Map.Entry<String, Object> entry : data.entrySet()) {
                        Values.set(current, FieldPath.fromDotted(entry.getKey()).segments, entry.getValue());
                    }
                    return current;
                }
                default:
                    return null;
            }
        }
    }
}
