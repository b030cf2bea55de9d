/*
 * Binds one database path to a reference and forwards reads and writes to it, optionally under a
 * sub-path. Each overload that lacks an appendPath or a callback fills in null and goes to one of
 * the six full forms. Those full forms join the path and call the matching method on the
 * reference, which is picked on each call by the company flag. Writes (add, set, update) also pass
 * the timestamp name held in the node; reads, queries and deletes do not.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.util.Map;

import org.robovm.pods.Callback1;

public class FirebaseDatabaseNode {
	private static final String PATH_COMBINE_FORMAT = "%s/%s";

	/**
	 * Base path; every operation targets this node or a child of it.
	 */
	private final String path;
	private final boolean company;
	/**
	 * Null until setTimestampName is called, and passed on to add, set and update only, so the
	 * reference can stamp those writes.
	 */
	private String timestampName;

	public FirebaseDatabaseNode (String path) {
		this(path, false);
	}

	public FirebaseDatabaseNode (String path, boolean company) {
		this.path = path;
		this.company = company;
	}

	/**
	 * A null appendPath targets the node itself; otherwise the two are joined with a slash, e.g.
	 * path "users" and appendPath "42" give "users/42".
	 */
	private String combinePath (String appendPath) {
		return (appendPath == null) ? path : String.format(PATH_COMBINE_FORMAT, path, appendPath);
	}

	/**
	 * Looked up on every call rather than stored, so each operation uses whatever reference
	 * FirebaseDatabase returns at that moment for the chosen flag.
	 */
	private FirebaseDatabaseReference reference () {
		return (company) ? FirebaseDatabase.getCompanyReference() : FirebaseDatabase.getReference();
	}

	public <T> void add (T value) {
		this.add(null, value, null);
	}

	public void delete () {
		this.delete(null, null);
	}

	public <T> void get (Class<T> type, FirebaseDataResponse<T> callback) {
		this.get(null, type, callback);
	}

	public <T> void query (FirebaseDatabaseQuery query, Class<T> type, FirebaseDataResponse<Map<String, T>> callback) {
		this.query(null, query, type, callback);
	}

	public <T> void set (T value) {
		this.set(null, value, null);
	}

	/**
	 * Sets the token on the reference this node resolves to, not on the node itself, so it applies
	 * to that reference's later requests.
	 */
	public void setAuthToken (String authToken) {
		reference().setAuthToken(authToken);
	}

	public void setTimestampName (String timestampName) {
		this.timestampName = timestampName;
	}

	public void update (Map<String, Object> value) {
		this.update(null, value, null);
	}

	public <T> void add (String appendPath, T value) {
		this.add(appendPath, value, null);
	}

	public void delete (String appendPath) {
		this.delete(appendPath, null);
	}

	public <T> void get (String appendPath, Class<T> type, FirebaseDataResponse<T> callback) {
		reference().getValue(combinePath(appendPath), type, callback);
	}

	public <T> void query (String appendPath, FirebaseDatabaseQuery query, Class<T> type, FirebaseDataResponse<Map<String, T>> callback) {
		reference().query(combinePath(appendPath), query, type, callback);
	}

	public <T> void set (String appendPath, T value) {
		this.set(appendPath, value, null);
	}

	public void update (String appendPath, Map<String, Object> value) {
		this.update(appendPath, value, null);
	}

	public <T> void add (T value, FirebaseDataResponse<String> callback) {
		this.add(null, value, callback);
	}

	public void delete (Callback1<Throwable> callback) {
		this.delete(null, callback);
	}

	public <T> void set (T value, Callback1<Throwable> callback) {
		this.set(null, value, callback);
	}

	public void update (Map<String, Object> value, Callback1<Throwable> callback) {
		this.update(null, value, callback);
	}

	/**
	 * The callback receives the String result the reference reports; in the REST implementation
	 * that is the new child's name.
	 */
	public <T> void add (String appendPath, T value, FirebaseDataResponse<String> callback) {
		reference().addValue(combinePath(appendPath), value, timestampName, callback);
	}

	public void delete (String appendPath, Callback1<Throwable> callback) {
		reference().deleteValue(combinePath(appendPath), callback);
	}

	public <T> void set (String appendPath, T value, Callback1<Throwable> callback) {
		reference().setValue(combinePath(appendPath), value, timestampName, callback);
	}

	public void update (String appendPath, Map<String, Object> value, Callback1<Throwable> callback) {
		reference().updateValue(combinePath(appendPath), value, timestampName, callback);
	}
}
