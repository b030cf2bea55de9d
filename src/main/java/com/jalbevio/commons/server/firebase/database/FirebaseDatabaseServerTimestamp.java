package com.jalbevio.commons.server.firebase.database;

import java.util.HashMap;

/**
 * The placeholder the database replaces with its own time on write: {".sv": "timestamp"}. It is a
 * map, so both Gson (REST) and the platform client write it as that object.
 */
public final class FirebaseDatabaseServerTimestamp extends HashMap<String, String> {

	private static FirebaseDatabaseServerTimestamp instance;

	private FirebaseDatabaseServerTimestamp () {
		put(".sv", "timestamp");
	}

	public static FirebaseDatabaseServerTimestamp getInstance () {
		// Created on first use; every caller then gets this same map, so changing it changes every
		// later timestamp write.
		if (instance == null) {
			instance = new FirebaseDatabaseServerTimestamp();
		}
		return instance;
	}
}
