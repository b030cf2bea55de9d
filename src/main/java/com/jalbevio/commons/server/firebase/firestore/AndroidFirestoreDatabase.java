/*
 * Provides the FirestoreDatabase interface on Android and creates the SDK instance lazily. Every
 * public method first calls init, which refuses while the privacy manager has no consent. In that
 * case methods that return an object return null, and methods with a callback report a ServerError
 * instead of touching Firestore. Once init succeeds the FirebaseFirestore instance is cached, but
 * consent is still checked on each call. Objects handed out receive this database, so converters
 * can reach its shared Gson.
 */
package com.jalbevio.commons.server.firebase.firestore;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.GdxReflectiveHelper;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.gson.Gson;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.AndroidConfig;

class AndroidFirestoreDatabase implements FirestoreDatabase {
	/**
	 * Package-visible so that the converters and wrapper classes use one Gson for all data
	 * conversion.
	 */
	final Gson gson = new Gson();
	/**
	 * Null or "default" in any case selects the default Firebase app; any other value names a
	 * secondary app and its config file.
	 */
	private final String name;
	private FirebaseFirestore db;

	AndroidFirestoreDatabase (String _name) {
		this.name = _name;
	}

	/**
	 * Consent is checked before the cache, so no instance is created or used without it.
	 */
	private boolean init () {
		if (!PrivacyManager.getInstance().hasConsent())
			return false;

		if (db == null) {
			if (this.name == null || this.name.equalsIgnoreCase("default"))
				db = FirebaseFirestore.getInstance();
			else {
				// For example, a name of "eu" reads eu-google-services.json from the internal
				// files.
				String name = String.format("%s-google-services.json", this.name);
				FileHandle handle = GdxReflectiveHelper.getFiles().internal(name);

				JsonValue root = new JsonReader().parse(handle);
				JsonValue projectInfo = root.get("project_info");
				String url = projectInfo.getString("firebase_url");
				String projectId = projectInfo.getString("project_id");
				String bucket = projectInfo.getString("storage_bucket");

				// Only the first entry of the client array and its first API key are used.
				JsonValue client = root.get("client").child;
				String appId = client.get("client_info").getString("mobilesdk_app_id");
				String apiKey = client.get("api_key").child.getString("current_key");

				// Get the set of options
				FirebaseOptions options = new FirebaseOptions.Builder()
						.setApiKey(apiKey)              // app key
						.setApplicationId(appId)               // app ID
						.setDatabaseUrl(url)                 // db url
						.setProjectId(projectId)           // project ID
						.setStorageBucket(bucket)              // bucket
						.build();

				// Attempt to initialize the app
				FirebaseApp.initializeApp(AndroidConfig.getLaunchActivity(), options, this.name);
				// The app was registered under this database's name, which lets this lookup find
				// it; this branch runs only while db is still null.
				db = FirebaseFirestore.getInstance(FirebaseApp.getInstance(this.name));
			}
		}
		return true;
	}

	@Override
	public FirestoreListenerRegistration addSnapshotsInSyncListener (Runnable runnable) {
		// Stays null without consent; otherwise it wraps the SDK's registration handle.
		FirestoreListenerRegistration result = null;
		if (init()) {
			result = new AndroidFirestoreListenerRegistration(db.addSnapshotsInSyncListener(runnable));
		}
		return result;
	}

	@Override
	public FirestoreWriteBatch batch () {
		FirestoreWriteBatch result = null;
		if (init()) {
			result = new AndroidFirestoreWriteBatch(this, db.batch());
		}
		return result;
	}

	@Override
	public void clearPersistence (Callback1<Throwable> callback) {
		if (init()) {
			// The callback receives null on success or the task's exception.
			db.clearPersistence().addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				// Without consent no Firestore call is made, and the callback gets this error
				// instead.
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}

	@Override
	public FirestoreCollection collection (String collectionPath) {
		FirestoreCollection result = null;
		if (init()) {
			result = new AndroidFirestoreCollection(this, db.collection(collectionPath));
		}
		return result;
	}

	@Override
	public FirestoreQuery collectionGroup (String collectionId) {
		FirestoreQuery result = null;
		if (init()) {
			result = new AndroidFirestoreQuery(this, db.collectionGroup(collectionId));
		}
		return result;
	}

	@Override
	public void disableNetwork (Callback1<Throwable> callback) {
		if (init()) {
			db.disableNetwork().addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}

	@Override
	public FirestoreDocument document (String documentPath) {
		FirestoreDocument result = null;
		if (init()) {
			result = new AndroidFirestoreDocument(this, db.document(documentPath));
		}
		return result;
	}

	@Override
	public void enableNetwork (Callback1<Throwable> callback) {
		if (init()) {
			db.enableNetwork().addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}

	@Override
	public void runTransaction (FirestoreTransaction.Function<?> update,
	                            Callback1<Throwable> callback) {
		if (init()) {
			// The update function runs against a wrapped transaction, and the SDK may call it more
			// than once if the transaction retries. The callback gets the final task's exception,
			// or null on success.
			db.runTransaction(p -> update.apply(new AndroidFirestoreTransaction(this, p))).addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}

	@Override
	public void terminate (Callback1<Throwable> callback) {
		if (init()) {
			db.terminate().addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}

	@Override
	public void waitForPendingWrites (Callback1<Throwable> callback) {
		if (init()) {
			db.waitForPendingWrites().addOnCompleteListener(task -> {
				if (callback != null) {
					callback.invoke(task.getException());
				}
			});
		} else {
			if (callback != null) {
				callback.invoke(new ServerError("Database not initialized!"));
			}
		}
	}
}
