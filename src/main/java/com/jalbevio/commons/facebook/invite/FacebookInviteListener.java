package com.jalbevio.commons.facebook.invite;

public interface FacebookInviteListener {
	/**
	 * requestsSent is the number of friends invited so far in all, notificationsSent the number
	 * reached for the first time by this dialog.
	 */
	void onSuccess(int requestsSent, int notificationsSent);

	/**
	 * Neither onError nor onCancel reports any counts.
	 */
	void onError();

	void onCancel();
}
