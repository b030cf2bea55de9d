/*
 * Options for set writes, built only through static factories: merge everything, or merge only
 * listed field names or field paths. merge() sets only the flag, while the field factories leave
 * merge false and fill exactly one of the two lists, with the other null.
 */
package com.jalbevio.commons.server.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public final class FirestoreSetOptions {

	public static FirestoreSetOptions merge() {
		return new FirestoreSetOptions(true);
	}

	public static FirestoreSetOptions mergeFieldPaths(List<FirestoreFieldPath> fieldPaths) {
		return new FirestoreSetOptions(null, fieldPaths);
	}

	public static FirestoreSetOptions mergeFields(List<String> fields) {
		return new FirestoreSetOptions(fields, null);
	}

	/**
	 * Arrays.asList wraps the varargs array, so the stored list has a fixed size; calling with no
	 * arguments yields an empty list rather than null.
	 */
	public static FirestoreSetOptions mergeFieldPaths(FirestoreFieldPath... fieldPaths) {
		return new FirestoreSetOptions(null, Arrays.asList(fieldPaths));
	}

	public static FirestoreSetOptions mergeFields(String... fields) {
		return new FirestoreSetOptions(Arrays.asList(fields), null);
	}

	private FirestoreSetOptions(boolean merge) {
		this.merge = merge;
	}

	private FirestoreSetOptions(List<String> fields, List<FirestoreFieldPath> fieldPaths) {
		this.fields = fields;
		this.fieldPaths = fieldPaths;
	}

	/**
	 * Protected, so package code reads them to learn which merge mode applies.
	 */
	protected boolean merge;
	protected List<String> fields;
	protected List<FirestoreFieldPath> fieldPaths;

}
