/*
 * Opens a game-request dialog that invites friends, logging in first when no session exists, and
 * keeps a record of invited friend ids in FacebookSettings. From the dialog result, ids under "to"
 * that are not yet recorded are appended and saved. The listener then gets the total recorded
 * count and the number just added, while a result adding no one is reported as a cancel. Errors
 * from login or from the dialog show a warning notification before the listener is told.
 */
package com.jalbevio.commons.facebook.invite;

import com.jalbevio.commons.facebook.FacebookGameRequest;
import com.jalbevio.commons.facebook.FacebookGameRequestListener;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookSettings;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.CL;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.badlogic.gdx.utils.JsonValue;

import java.util.List;
import java.util.Set;

public class FacebookInviteManager {

	/**
	 * With onlyNonAppUsers the dialog offers only friends who lack the app; otherwise it offers
	 * all friends.
	 */
	private void doInvite(final String title, final String message, final boolean onlyNonAppUsers, final FacebookInviteListener listener) {
		final FacebookGameRequest request = new FacebookGameRequest.Builder()
			.title(title)
			.message(message)
			.filter(onlyNonAppUsers ? FacebookGameRequest.Filter.AppNonUsers : FacebookGameRequest.Filter.None)
			.listener(new FacebookGameRequestListener() {

				@Override
				public void onError() {
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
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
					// A success with no payload is passed to the listener as an error, without the
					// warning notification that onError shows.
					if (data == null) {
						if (listener != null) {
							listener.onError();
						}
						return;
					}

					// The list is changed in place and then handed back to setInvitedFriends so
					// the additions are saved.
					List<String> invitedFriends = FacebookSettings.getInstance().getInvitedFriends();

					int newFriends = 0;
					if (data.has("to")) {
						for (String friend : data.get("to").asStringArray()) {
							// Each add is seen by later contains checks, so repeats within one
							// response count once; with a already recorded, to = [a, b, a] gives
							// newFriends 1.
							if (!invitedFriends.contains(friend)) {
								invitedFriends.add(friend);
								newFriends++;
							}
						}
					}

					// Inviting only friends already recorded, such as two known ids, ends in
					// onCancel and saves nothing.
					if (newFriends > 0) {
						FacebookSettings.getInstance().setInvitedFriends(invitedFriends);
						if (listener != null) {
							listener.onSuccess(invitedFriends.size(), newFriends);
						}
					}
					else {
						if (listener != null) {
							listener.onCancel();
						}
					}
				}

			})
			.build();

		FacebookManager.getInstance().requestGameDialog(request);
	}

	/**
	 * Logs in first when needed, then opens the same invite dialog.
	 */
	public void invite(final String title, final String message, final boolean onlyNonAppUsers, final FacebookInviteListener listener) {
		if (FacebookManager.getInstance().isLoggedIn()) {
			doInvite(title, message, onlyNonAppUsers, listener);
		}
		else {
			// The profile and declined permissions are ignored; any successful login goes straight
			// on to the dialog.
			FacebookManager.getInstance().login(new FacebookLoginListener() {

				@Override
				public void onSuccess(FacebookUserProfile profile, Set<String> declinedPermissions) {
					doInvite(title, message, onlyNonAppUsers, listener);
				}

				@Override
				public void onError() {
					NotificationUtils.showNotification(AppNotification.NotificationType.Warning, CL.loc("notification.error"));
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

			});
		}
	}

}
