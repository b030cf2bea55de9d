/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. Merge all given fields, or only the listed ones.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public final class SetOptions {

    /** The fields to merge; null merges every field given. */
    final List<FieldPath> mask;

    private SetOptions(List<FieldPath> mask) {
        this.mask = mask;
    }

    public static SetOptions merge() {
        return new SetOptions(null);
    }

    public static SetOptions mergeFields(List<String> fields) {
        List<FieldPath> mask = new ArrayList<>();
        for (String field : fields) {
            mask.add(FieldPath.fromDotted(field));
        }
        return new SetOptions(mask);
    }

    public static SetOptions mergeFieldPaths(List<FieldPath> fields) {
        return new SetOptions(new ArrayList<>(fields));
    }
}
