package com.jalbevio.commons.server.firebase.firestore;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.util.GdxReflectiveHelper;
import com.badlogic.gdx.files.a;
import com.badlogic.gdx.utils.t;
import com.badlogic.gdx.utils.u;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.m;
import com.google.gson.e;

import org.robovm.pods.Callback1;
import org.robovm.pods.android.AndroidConfig;

/**
 * Every operation first calls init, so nothing touches Firestore until privacy consent is given;
 * without it methods return null or report an error.
 */
class AndroidFirestoreDatabase implements FirestoreDatabase {
	final e gson = new e();
	private final String name;
	private FirebaseFirestore db;

	AndroidFirestoreDatabase (String _name) {
		this.name = _name;
	}

	/**
	 * Lazy, consent-gated setup; returns false without consent even if the database was already
	 * built.
	 */
	private boolean init () {
		if (!PrivacyManager.getInstance().hasConsent())
			return false;

		if (db == null) {
			// A null name or "default" uses the default app; any other name reads
			// "<name>-google-services.json" from internal files.
			if (this.name == null || this.name.equalsIgnoreCase("default"))
				db = FirebaseFirestore.s();
			else {
				String name = String.format("%s-google-services.json", this.name);
				a handle = GdxReflectiveHelper.getFiles().internal(name);

				u root = new t().a(handle);
				u projectInfo = root.q("project_info");
				String url = projectInfo.A("firebase_url");
				String projectId = projectInfo.A("project_id");
				String bucket = projectInfo.A("storage_bucket");

				// Only the first client entry and its first api_key are used.
				u client = root.q("client").f;
				String appId = client.q("client_info").A("mobilesdk_app_id");
				String apiKey = client.q("api_key").f.A("current_key");

				// Get the set of options
				m options = new m.b()
						.b(apiKey)              // app key
						.c(appId)               // app ID
						.d(url)                 // db url
						.e(projectId)           // project ID
						.f(bucket)              // bucket
						.a();

				// Attempt to initialize the app
				com.google.firebase.e.u(AndroidConfig.getLaunchActivity(), options, this.name);
				db = FirebaseFirestore.t(com.google.firebase.e.n(this.name));
			}
		}
		return true;
	}

	@Override
	public FirestoreListenerRegistration addSnapshotsInSyncListener (Runnable runnable) {
		FirestoreListenerRegistration result = null;
		if (init()) {
			result = new AndroidFirestoreListenerRegistration(db.f(runnable));
		}
		return result;
	}

	@Override
	public FirestoreWriteBatch batch () {
		FirestoreWriteBatch result = null;
		if (init()) {
			result = new AndroidFirestoreWriteBatch(this, db.i());
		}
		return result;
	}

	@Override
	public void clearPersistence (Callback1<Throwable> callback) {
		if (init()) {
			db.j().addOnCompleteListener(task -> {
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
	public FirestoreCollection collection (String collectionPath) {
		FirestoreCollection result = null;
		if (init()) {
			result = new AndroidFirestoreCollection(this, db.k(collectionPath));
		}
		return result;
	}

	@Override
	public FirestoreQuery collectionGroup (String collectionId) {
		FirestoreQuery result = null;
		if (init()) {
			result = new AndroidFirestoreQuery(this, db.l(collectionId));
		}
		return result;
	}

	@Override
	public void disableNetwork (Callback1<Throwable> callback) {
		if (init()) {
			db.m().addOnCompleteListener(task -> {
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
			result = new AndroidFirestoreDocument(this, db.n(documentPath));
		}
		return result;
	}

	@Override
	public void enableNetwork (Callback1<Throwable> callback) {
		if (init()) {
			db.o().addOnCompleteListener(task -> {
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
			// The transaction result value is discarded; callers only learn success or the
			// exception.
			db.C(p -> update.apply(new AndroidFirestoreTransaction(this, p))).addOnCompleteListener(task -> {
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
			db.F().addOnCompleteListener(task -> {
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
			db.H().addOnCompleteListener(task -> {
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
