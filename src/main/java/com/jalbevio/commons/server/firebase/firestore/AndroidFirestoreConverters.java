package com.jalbevio.commons.server.firebase.firestore;

import com.google.firebase.firestore.b0;
import com.google.firebase.firestore.d;
import com.google.firebase.firestore.g0;
import com.google.firebase.firestore.j;
import com.google.firebase.firestore.k0;
import com.google.firebase.firestore.l0;
import com.google.firebase.firestore.m;
import com.google.firebase.firestore.m0;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AndroidFirestoreConverters {
	/**
	 * Any change kind other than added or removed is reported as MODIFIED.
	 */
	public static FirestoreDocumentChange.Type _changeType (d.b raw) {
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

	public static b0 _changes (FirestoreMetadata.Changes raw) {
		return (raw == FirestoreMetadata.Changes.EXCLUDE) ? b0.EXCLUDE :
				b0.INCLUDE;
	}

	public static g0.b _dir (FirestoreQuery.Direction raw) {
		return (raw == FirestoreQuery.Direction.ASCENDING)
				? g0.b.ASCENDING
				: g0.b.DESCENDING;
	}

	public static FirestoreDocumentChange _docChange (AndroidFirestoreDatabase db,
	                                                  d raw) {
		j document = raw.b();
		AndroidFirestoreDocument doc =
				new AndroidFirestoreDocument(db, document.s());
		AndroidFirestoreDocumentSnapshot snap =
				new AndroidFirestoreDocumentSnapshot(doc, document);
		return new FirestoreDocumentChange(snap, _changeType(raw.e()), raw.d(),
				raw.c());
	}

	/**
	 * Gson round trip turns nested beans into generic maps; note numbers come back as doubles.
	 * Returns a new map, null stays null.
	 */
	public static Map<String, Object> _map (AndroidFirestoreDatabase db, Map<String,
			Object> data) {
		if (data != null) {
			data = (Map<String, Object>) db.gson.g(db.gson.A(data), Object.class);
		}
		return data;
	}

	public static FirestoreMetadata _metadata (l0 raw) {
		return new FirestoreMetadata(raw.a(), raw.b());
	}

	/**
	 * Precedence: merge wins over fields, which wins over fieldPaths; with none set, fieldPaths
	 * must be non-null or the loop throws.
	 */
	public static k0 _opts (FirestoreSetOptions options) {
		k0 result;
		if (options.merge) {
			result = k0.c();
		} else if (options.fields != null) {
			result = k0.e(options.fields);
		} else {
			List<m> paths = new ArrayList<>();
			for (FirestoreFieldPath path : options.fieldPaths) {
				paths.add(_path(path));
			}
			result = k0.d(paths);
		}
		return result;
	}

	public static m _path (FirestoreFieldPath path) {
		return path.documentId ? m.a() : m.d(path.fieldNames);
	}

	/**
	 * Any source other than CACHE or SERVER maps to DEFAULT.
	 */
	public static m0 _source (FirestoreSource source) {
		m0 result = m0.DEFAULT;
		switch (source) {
			case CACHE:
				result = m0.CACHE;
				break;
			case SERVER:
				result = m0.SERVER;
				break;
		}
		return result;
	}

	public static <T> T _type (AndroidFirestoreDatabase db, Object data, Class<T> type) {
		return (data != null) ? db.gson.g(db.gson.A(data), type) : null;
	}

	public static Object _value (AndroidFirestoreDatabase db, Object data) {
		if (data != null) {
			Class<?> type = data.getClass();
			// getClass never returns a primitive type, so boxed numbers and booleans also go
			// through the Gson round trip; only String is skipped.
			if (!type.isPrimitive() && type != String.class) {
				data = db.gson.g(db.gson.A(data), Object.class);
			}
		}
		return data;
	}

	/**
	 * Rewrites the list in place, so it must be mutable; the same list is returned.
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
