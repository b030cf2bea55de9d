/*
 * Callback of a friends fetch: success carries the friends list, otherwise an error or a cancel.
 */
package com.jalbevio.commons.facebook.friends;

import java.util.List;

public interface FacebookFriendsRequestListener {
	void onSuccess(List<FacebookFriend> friends);

	void onError();

	void onCancel();
}
