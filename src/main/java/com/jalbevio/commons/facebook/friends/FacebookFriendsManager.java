/*
 * Serves the friend list cached in FacebookSettings, filtered by app-user status, and refreshes it
 * from the "me/friends" graph path. requestFriends either answers at once from the cache or sends
 * a request whose success callback rebuilds the cache, stores the total friend count and answers
 * with the filter reapplied. A refetch happens when the filtered cache is empty or two minutes
 * have passed since the last successful fetch. Since lastRequest is stamped only on success,
 * errors and cancels allow an immediate retry.
 */
package com.jalbevio.commons.facebook.friends;

import com.jalbevio.commons.facebook.FacebookGameRequest.Filter;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookRequest;
import com.jalbevio.commons.facebook.FacebookRequestListener;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookFriendsManager {

	/**
	 * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
	 */
	private static final long	REQUEST_WAIT_INTERVAL	= 2 * 60 * 1000;

	/**
	 * Time of the last successful fetch; it starts at zero, so the first requestFriends call
	 * always fetches.
	 */
	private long				lastRequest;

	/**
	 * Returns a new list on each call, so callers can change it without touching the cache, and a
	 * missing cache gives an empty list. A null filter or None copies everything, AppUsers keeps
	 * friends whose flag is true, and AppNonUsers keeps those whose flag is false.
	 */
	public List<FacebookFriend> getFilteredFriends(Filter filter) {
		List<FacebookFriend> friends = FacebookSettings.getInstance().getFriends();
		List<FacebookFriend> filteredFriends = new ArrayList<FacebookFriend>();
		if (friends == null) {
			return filteredFriends;
		}

		if (filter == null || filter == Filter.None) {
			filteredFriends.addAll(friends);
		}
		else {
			for (FacebookFriend friend : friends) {
				if ((filter == Filter.AppUsers && friend.isAppUser()) || (filter == Filter.AppNonUsers && !friend.isAppUser())) {
					filteredFriends.add(friend);
				}
			}
		}

		return filteredFriends;
	}

	/**
	 * Counts every cached friend, with no filter applied.
	 */
	public int getPlayingFriends() {
		return getFilteredFriends(Filter.None).size();
	}

	public int getTotalFriends() {
		return FacebookSettings.getInstance().getTotalFriends();
	}

	public void requestFriends(Filter filter, final FacebookFriendsRequestListener listener) {
		List<FacebookFriend> filteredFriends = getFilteredFriends(filter);
		// If the last success was at 100000 ms and the cache has matches, a call at 150000 answers
		// from the cache while a call at 220000 fetches again.
		if (filteredFriends == null || filteredFriends.size() == 0 || System.currentTimeMillis() >= lastRequest + REQUEST_WAIT_INTERVAL) {
			// With no session this reports an error and does not try to log in.
			if (!FacebookManager.getInstance().isLoggedIn()) {
				if (listener != null) {
					listener.onError();
				}

				return;
			}

			// The success callback filters the new list with this same filter.
			final Filter currentFilter = filter;
			Map<String, String> parameters = new HashMap<String, String>();
			// Asks for the installed and name fields that FacebookFriend parses.
			parameters.put("fields", "installed,name");

			FacebookRequest request = new FacebookRequest.Builder()
				.path("me/friends")
				.parameters(parameters)
				.httpMethod("GET")
				.listener(new FacebookRequestListener() {

					@Override
					public void onError() {
						if (listener != null) {
							listener.onError();
						}
					}

					@Override
					public void onCancel() {
						if (listener != null) {
							listener.onCancel();
						}
					}

					@Override
					public void onSuccess(JsonValue data) {
						// Stamped only here, so a failed or cancelled request does not delay the
						// next one.
						lastRequest = System.currentTimeMillis();
						List<FacebookFriend> friends = new ArrayList<FacebookFriend>();

						JsonValue summaryData = data.getChild("summary");
						if (summaryData != null) {
							// -1 means unknown; it stays so when neither summary form parses, and
							// the stored total is then left as it was.
							int totalFriends = -1;
							if (summaryData.hasChild("total_count")) {
								totalFriends = summaryData.getInt("total_count", -1);
							}
							else {
								try {
									// When summary is a bare number rather than an object, one
									// less than it is stored, so 12 gives 11; asInt throws
									// IllegalStateException when summary is not a plain value.
									totalFriends = summaryData.asInt() - 1;
								}
								catch (IllegalStateException e) {
									e.printStackTrace();
								}
							}

							if (totalFriends >= 0) {
								FacebookSettings.getInstance().setTotalFriends(totalFriends);
							}
						}

						// Walks the entries of the data array through their sibling links, one
						// friend per entry; a missing array gives an empty list, which still
						// replaces the cache.
						JsonValue friendData = data.getChild("data");
						while (friendData != null) {
							friends.add(new FacebookFriend(friendData));
							friendData = friendData.next;
						}

						FacebookSettings.getInstance().setFriends(friends);
						if (listener != null) {
							// Reads back through getFilteredFriends, so the listener gets a fresh
							// filtered copy of the new cache.
							listener.onSuccess(getFilteredFriends(currentFilter));
						}
					}

				})
				.build();

			FacebookManager.getInstance().request(request);
		}
		else if (listener != null) {
			// The cached answer is delivered synchronously on the caller's thread.
			listener.onSuccess(filteredFriends);
		}
	}

}
