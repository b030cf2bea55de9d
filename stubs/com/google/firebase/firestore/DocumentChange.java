/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. One document added to, changed in or removed from a query's
 * results; the indexes follow the changes in the order they are listed.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentChange {

    private final QueryDocumentSnapshot document;
    private final Type type;
    private final int oldIndex;
    private final int newIndex;

    DocumentChange(QueryDocumentSnapshot document, Type type, int oldIndex, int newIndex) {
        this.document = document;
        this.type = type;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }

    /** -1 for an added document. */
    public int getOldIndex() {
        return oldIndex;
    }

    /** -1 for a removed document. */
    public int getNewIndex() {
        return newIndex;
    }

    /** Removals first, then additions and changes in the new order. */
    static List<DocumentChange> between(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> changes = new ArrayList<>();
        Map<String, QueryDocumentSnapshot> old = new HashMap<>();
        List<String> positions = new ArrayList<>();
        for (QueryDocumentSnapshot document : before) {
            old.put(document.getReference().getPath(), document);
            positions.add(document.getReference().getPath());
        }
        Map<String, QueryDocumentSnapshot> now = new HashMap<>();
        for (QueryDocumentSnapshot document : after) {
            now.put(document.getReference().getPath(), document);
        }
        for (QueryDocumentSnapshot document : before) {
            String path = document.getReference().getPath();
            if (!now.containsKey(path)) {
                int index = positions.indexOf(path);
                positions.remove(index);
                changes.add(new DocumentChange(document, Type.REMOVED, index, -1));
            }
        }
        for (int i = 0; i < after.size(); i++) {
            QueryDocumentSnapshot document = after.get(i);
            String path = document.getReference().getPath();
            QueryDocumentSnapshot previous = old.get(path);
            if (previous == null) {
                positions.add(i, path);
                changes.add(new DocumentChange(document, Type.ADDED, -1, i));
            } else {
                int index = positions.indexOf(path);
                positions.remove(index);
                positions.add(i, path);
                if (Values.compare(previous.getData(), document.getData()) != 0) {
                    changes.add(new DocumentChange(document, Type.MODIFIED, index, i));
                }
            }
        }
        return changes;
    }

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }
}
