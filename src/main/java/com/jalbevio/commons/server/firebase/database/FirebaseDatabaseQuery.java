package com.jalbevio.commons.server.firebase.database;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A filtered read of a database node. orderBy takes a child key or one of "$key", "$value" and
 * "$priority"; the bounds may be strings, numbers or booleans, null meaning unset; a limit of 0
 * means no limit.
 */
public class FirebaseDatabaseQuery {
	/**
	 * Ordered by key unless changed; null leaves orderBy out of the parameters.
	 */
	public String orderBy = "$key";
	public Object startAt;
	public Object endAt;
	public Object equalTo;
	/**
	 * Zero means unset, so a limit of zero cannot be asked for.
	 */
	public int limitToFirst;
	public int limitToLast;

	/**
	 * The query as REST parameters: each set value is written as JSON, so strings are quoted,
	 * for example orderBy="$key" and startAt="a".
	 */
	public Map<String, String> getQueryParams () {
		// Gson quotes strings but leaves numbers and booleans bare: startAt 5 gives 5.
		final Gson gson = new Gson();
		final Map<String, String> params = new HashMap<>();
		if (orderBy != null) {
			params.put("orderBy", gson.toJson(orderBy));
		}
		if (startAt != null) {
			params.put("startAt", gson.toJson(startAt));
		}
		if (endAt != null) {
			params.put("endAt", gson.toJson(endAt));
		}
		if (equalTo != null) {
			params.put("equalTo", gson.toJson(equalTo));
		}
		if (limitToFirst != 0) {
			params.put("limitToFirst", String.valueOf(limitToFirst));
		}
		if (limitToLast != 0) {
			params.put("limitToLast", String.valueOf(limitToLast));
		}
		return params;
	}
}
