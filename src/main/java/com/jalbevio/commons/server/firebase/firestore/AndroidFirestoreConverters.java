/*
 * Translates between the library's Firestore wrapper types and the Android SDK's types, with one
 * static helper for each kind. Data going to Firestore passes through the database's Gson
 * instance. That turns model objects into the plain maps, lists, strings, numbers and booleans the
 * SDK accepts.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.SnapshotMetadata;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AndroidFirestoreConverters {
	public static FirestoreDocumentChange.Type _changeType (DocumentChange.Type raw) {
		// Anything other than ADDED or REMOVED is reported as MODIFIED.
		FirestoreDocumentChange.Type result = FirestoreDocumentChange.Type.MODIFIED;
		switch (raw) {
			case ADDED:
				result = FirestoreDocumentChange.Type.ADDED;
				break;
			case REMOVED:
				result = FirestoreDocumentChange.Type.REMOVED;
				break;
		}
		return result;
	}

	public static MetadataChanges _changes (FirestoreMetadata.Changes raw) {
		// Only EXCLUDE maps to EXCLUDE; every other value, null included, becomes INCLUDE.
		return (raw == FirestoreMetadata.Changes.EXCLUDE) ? MetadataChanges.EXCLUDE :
				MetadataChanges.INCLUDE;
	}

	public static Query.Direction _dir (FirestoreQuery.Direction raw) {
		// Any value other than ASCENDING, null included, sorts descending.
		return (raw == FirestoreQuery.Direction.ASCENDING)
				? Query.Direction.ASCENDING
				: Query.Direction.DESCENDING;
	}

	public static FirestoreDocumentChange _docChange (AndroidFirestoreDatabase db,
	                                                  DocumentChange raw) {
		QueryDocumentSnapshot document = raw.getDocument();
		AndroidFirestoreDocument doc =
				new AndroidFirestoreDocument(db, document.getReference());
		AndroidFirestoreDocumentSnapshot snap =
				new AndroidFirestoreDocumentSnapshot(doc, document);
		// The old and new indexes are copied unchanged from the SDK change.
		return new FirestoreDocumentChange(snap, _changeType(raw.getType()), raw.getOldIndex(),
				raw.getNewIndex());
	}

	public static Map<String, Object> _map (AndroidFirestoreDatabase db, Map<String,
			Object> data) {
		// Round-trips through JSON. Gson reads numbers back as Double by default, so an int 5
		// reaches Firestore as 5.0.
		if (data != null) {
			data = (Map<String, Object>) db.gson.fromJson(db.gson.toJson(data), Object.class);
		}
		return data;
	}

	public static FirestoreMetadata _metadata (SnapshotMetadata raw) {
		return new FirestoreMetadata(raw.hasPendingWrites(), raw.isFromCache());
	}

	/**
	 * Precedence is merge first, then the field-name list, then field paths. With merge false and
	 * fields null, fieldPaths must be set, or the loop throws.
	 */
	public static SetOptions _opts (FirestoreSetOptions options) {
		SetOptions result;
		if (options.merge) {
			result = SetOptions.merge();
		} else if (options.fields != null) {
			result = SetOptions.mergeFields(options.fields);
		} else {
			List<FieldPath> paths = new ArrayList<>();
			for (FirestoreFieldPath path : options.fieldPaths) {
				paths.add(_path(path));
			}
			result = SetOptions.mergeFieldPaths(paths);
		}
		return result;
	}

	public static FieldPath _path (FirestoreFieldPath path) {
		// The documentId flag overrides any field names.
		return path.documentId ? FieldPath.documentId() : FieldPath.of(path.fieldNames);
	}

	public static Source _source (FirestoreSource source) {
		// Any source other than CACHE or SERVER uses the SDK default.
		Source result = Source.DEFAULT;
		switch (source) {
			case CACHE:
				result = Source.CACHE;
				break;
			case SERVER:
				result = Source.SERVER;
				break;
		}
		return result;
	}

	public static <T> T _type (AndroidFirestoreDatabase db, Object data, Class<T> type) {
		// Null stays null; any other value is serialized to JSON and parsed as type.
		return (data != null) ? db.gson.fromJson(db.gson.toJson(data), type) : null;
	}

	public static Object _value (AndroidFirestoreDatabase db, Object data) {
		if (data != null) {
			Class<?> type = data.getClass();
			// Strings pass through as they are; other objects are rebuilt as Gson's generic maps,
			// lists and values.
			if (!type.isPrimitive() && type != String.class) {
				data = db.gson.fromJson(db.gson.toJson(data), Object.class);
			}
		}
		return data;
	}

	/**
	 * Replaces each element in place and returns the same list, so the list must be mutable.
	 */
	public static <T> List<T> _values (AndroidFirestoreDatabase db, List<T> list) {
		if (list != null && !list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				list.set(i, (T) _value(db, list.get(i)));
			}
		}

		return list;
	}
}
