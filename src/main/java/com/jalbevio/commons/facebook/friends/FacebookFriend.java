/*
 * Holds one friend entry parsed from a JSON object: id, name and whether the friend uses the app.
 * The app-user flag defaults to true and changes only when an "installed" field is a number or
 * boolean.
 */
package com.jalbevio.commons.facebook.friends;

import com.badlogic.gdx.utils.JsonValue;

public class FacebookFriend {

	private String	id;
	private String	name;
	private boolean	installed;

	private FacebookFriend() {
		installed = true;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isAppUser() {
		return installed;
	}

	// Construction
	protected FacebookFriend(JsonValue jsonData) {
		installed = true;

		name = jsonData.getString("name", null);
		id = jsonData.getString("id", null);

		JsonValue installedData = jsonData.get("installed");
		if (installedData != null) {
			if (installedData.isNumber()) {
				// A numeric flag counts as installed only when it equals 1, so 0 or 2 both give
				// false.
				installed = installedData.asInt() == 1;
			}
			else if (installedData.isBoolean()) {
				installed = installedData.asBoolean();
			}
		}
	}

}
