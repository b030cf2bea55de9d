/*
 * Singleton queue of notifications shown one at a time through a single popup. show builds a
 * NotificationData whose style is chosen by type, then appends it unless it equals the one on
 * screen or repeats the last queued item within a second. Each update call hands the oldest queued
 * item to the popup when nothing is showing, and the popup's callback clears currentData so the
 * next one can follow. The popup style is taken lazily from AppSkin, with defaults filling any
 * gaps. Nothing is shown until setPopup installs a popup.
 */
package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Util;

public class AppNotification implements Localizable {

	/**
	 * One queued notification; equality compares all four fields through Util.equals and is used
	 * to drop duplicates.
	 */
	public static class NotificationData {

		public float duration;
		public AppNotificationPopup.NotificationStyle style;
		public String text;
		public Runnable clickAction;

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof NotificationData) {
				NotificationData other = (NotificationData) obj;
				return equals(style, other.style) && equals(duration, other.duration) && equals(text, other.text) && equals(clickAction, other.clickAction);
			} else
				return false;
		}

		private static boolean equals(Object obj, Object other) {
			return Util.equals(obj, other);
		}
	}

	public enum NotificationType {

		Credits, Info, Warning
	}

	/**
	 * Created on the first getInstance call.
	 */
	private static AppNotification instance;

	/**
	 * Time in milliseconds of the last enqueue, used for the one-second duplicate window.
	 */
	private long lastNewNotificationTime;

	private final Array<NotificationData> notificationData;
	private AppNotificationPopup popup;
	private AppNotificationPopup.AppNotificationPopupStyle popupStyle;
	/**
	 * Notification currently on screen; null when the popup is free.
	 */
	private NotificationData currentData;

	private AppNotification() {
		notificationData = new Array<NotificationData>();
	}

	/**
	 * Passed to the popup as its callback; once currentData is null, the next update can show the
	 * next item.
	 */
	private void clearData() {
		currentData = null;
	}

	public static AppNotification getInstance() {
		if (instance == null) instance = new AppNotification();

		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseWidgetGroup & AppNotificationPopup> T getPopup() {
		return (T) popup;
	}

	public AppNotificationPopup.AppNotificationPopupStyle getPopupStyle() {
		if (popupStyle == null) {
			// The skin's style is fetched once, and validate fills its null fields from the
			// defaults in place.
			popupStyle = AppSkin.getInstance().get(AppNotificationPopup.AppNotificationPopupStyle.class);
			if (popupStyle == null)
				// we load a default popup style if popup style is not set in app skin
				popupStyle = new AppNotificationPopup.AppNotificationPopupStyle();
			else
				popupStyle.validate();
		}

		return popupStyle;
	}

	@Override
	public void onLanguageChanged(Language currentLanguage) {
		if (popup != null) ((BaseGroup) popup).onLanguageChanged(currentLanguage);
	}

	public <T extends BaseWidgetGroup & AppNotificationPopup> void setPopup(T popup) {
		this.popup = popup;
		// Adds the popup to the dialog stage and registers it so it follows language changes.
		DialogManager.getInstance().getStage().addActor(popup);
		Localization.getInstance().registerLocalizable(popup);
	}

	public void setPopupStyle(AppNotificationPopup.AppNotificationPopupStyle popupStyle) {
		this.popupStyle = popupStyle;
		popupStyle.validate();
	}

	public void show(NotificationType type, String text, Runnable clickAction, float duration) {
		// Null or empty text is ignored.
		if (text != null && !text.isEmpty()) {
			NotificationData data = new NotificationData();
			data.text = text;
			data.duration = duration;
			data.clickAction = clickAction;

			switch (type) {
				case Credits:
					data.style = getPopupStyle().credits;
					break;
				case Warning:
					data.style = getPopupStyle().warning;
					break;
				case Info:
					data.style = getPopupStyle().info;
					break;
				default:
					data.style = getPopupStyle().info;
					break;
			}

			// A notification equal to the one on screen is dropped.
			if (data.equals(currentData)) return;

			// Only the last queued item is checked, against the time of the last enqueue of any
			// notification: the same data 800 ms later is dropped, 1200 ms later it is queued.
			if (notificationData.size > 0 && data.equals(notificationData.peek()))
				if (System.currentTimeMillis() - lastNewNotificationTime <= 1000) return;

			notificationData.add(data);
			lastNewNotificationTime = System.currentTimeMillis();
		}
	}

	public void update() {
		if (popup != null && currentData == null && notificationData.size > 0) {
			// notifications are shown in the order they were queued
			currentData = notificationData.removeIndex(0);
			// The second argument is the clearing callback; until the popup runs it, update shows
			// nothing more.
			popup.show(currentData, () -> AppNotification.this.clearData());
		}
	}
}
