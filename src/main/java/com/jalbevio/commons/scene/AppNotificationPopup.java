/*
 * Defines the contract for the popup that AppNotification drives, plus the style types for its
 * look. NotificationStyle holds an icon drawable name and icon, front and back colours.
 * AppNotificationPopupStyle groups one NotificationStyle per notification type, each preset from a
 * fixed default. validate fills any null field of each group from the matching default, so a style
 * read from a skin can leave fields out.
 */
package com.jalbevio.commons.scene;

import com.badlogic.gdx.graphics.Color;

import org.robovm.pods.Util;

public interface AppNotificationPopup {

	public static class NotificationStyle {

		public Color iconColor, frontColor, backColor;
		public String iconDrawable;

		/**
		 * Only iconColor gets a value here; the other fields stay null until set or filled by
		 * validate.
		 */
		public NotificationStyle() {
			this.iconColor = Color.WHITE;
		}
		
		public NotificationStyle(String iconDrawable, Color iconColor, Color frontColor, Color backColor) {
			this.iconDrawable = iconDrawable;
			this.iconColor = iconColor;
			this.frontColor = frontColor;
			this.backColor = backColor;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof NotificationStyle) {
				NotificationStyle other = (NotificationStyle) obj;
				return equals(iconDrawable, other.iconDrawable) && equals(iconColor, other.iconColor) && equals(frontColor, other.frontColor) && equals(backColor, other.backColor);
			} else
				return false;
		}

		private static boolean equals(Object first, Object second) {
			return Util.equals(first, second);
		}
	}

	/**
	 * A class nested in an interface is implicitly public and static.
	 */
	public class AppNotificationPopupStyle {

		private static final Color ORANGE_FRONT = new Color(249f / 255f, 190f / 255f, 11f / 255f, 1);
		private static final Color ORANGE_BACK = new Color(146f / 255f, 111f / 255f, 6f / 255f, 1);
		private static final Color GREEN_FRONT = new Color(139f / 255f, 223f / 255f, 0f, 1);
		private static final Color GREEN_BACK = new Color(76f / 255f, 122f / 255f, 0f, 1);
		private static final Color WHITE_FRONT = new Color(238f / 255f, 238f / 255f, 238f / 255f, 1);
		private static final Color WHITE_BACK = new Color(135f / 255f, 135f / 255f, 135f / 255f, 1);

		/**
		 * The no-argument constructor assigns these objects by reference, so every default-built
		 * style shares them.
		 */
		private static final NotificationStyle DEFAULT_CREDITS = new NotificationStyle("notification-credits-icon", Color.WHITE, GREEN_FRONT, GREEN_BACK);
		private static final NotificationStyle DEFAULT_WARNING = new NotificationStyle("notification-warning-icon", Color.WHITE, ORANGE_FRONT, ORANGE_BACK);
		private static final NotificationStyle DEFAULT_INFO = new NotificationStyle("notification-info-icon", Color.WHITE, WHITE_FRONT, WHITE_BACK);

		public NotificationStyle credits;
		public NotificationStyle warning;
		public NotificationStyle info;

		public AppNotificationPopupStyle() {
			credits = DEFAULT_CREDITS;
			warning = DEFAULT_WARNING;
			info = DEFAULT_INFO;
		}

		private void fixStyle(NotificationStyle style, NotificationStyle defaults) {
			// Only null fields are replaced: a skin style that sets just frontColor keeps it and
			// takes the other three from the default.
			if (style.iconDrawable == null) style.iconDrawable = defaults.iconDrawable;
			if (style.iconColor == null) style.iconColor = defaults.iconColor;
			if (style.frontColor == null) style.frontColor = defaults.frontColor;
			if (style.backColor == null) style.backColor = defaults.backColor;
		}

		protected void validate() {
			// fix popup style with default values if some styling is missing
			fixStyle(credits, DEFAULT_CREDITS);
			fixStyle(warning, DEFAULT_WARNING);
			fixStyle(info, DEFAULT_INFO);
		}
	}

	/**
	 * AppNotification passes a Runnable that clears its current notification; until it runs, no
	 * further notification is shown.
	 */
	public void show(AppNotification.NotificationData data, Runnable clickAction);
}
