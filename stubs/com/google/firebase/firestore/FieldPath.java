/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. A path of field names into a document, or the document id.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FieldPath {

    private static final FieldPath DOCUMENT_ID = new FieldPath(Collections.singletonList("__name__"));

    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        if (fieldNames == null || fieldNames.length == 0) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        for (String name : fieldNames) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Invalid field name in field path. Provided path must not be empty.");
            }
        }
        return new FieldPath(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(fieldNames))));
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    /** A path written with dots between the field names, e.g. "a.b". */
    static FieldPath fromDotted(String path) {
        // Real Firestore also rejects the characters ~ * / [ ] in a dotted path, but this stub
        // accepts them.
        if (path == null || path.isEmpty() || path.startsWith(".") || path.endsWith(".") || path.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + path + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
        }
        return of(path.split("\\."));
    }

    boolean isDocumentId() {
        return this == DOCUMENT_ID;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldPath && segments.equals(((FieldPath) o).segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
