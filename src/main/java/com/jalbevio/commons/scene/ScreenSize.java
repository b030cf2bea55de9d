package com.jalbevio.commons.scene;

/**
 * An enum describing certain screen sizes.
 */
public enum ScreenSize {
	// @formatter:off

	_3_5(640, 960, "3.5\""),
	/**
	 * Each entry holds the pixel width and height of a portrait screen and a diagonal label in
	 * inches.
	 */
	_4(640, 1136, "4\""),
	_4_7(750, 1334, "4.7\""),
	_5_5(1242, 2208, "5.5\""),
	_5_8(1125, 2436, "5.8\""),
	_6_5(1242, 2688, "6.5\""),
	_9_7(1536, 2048, "9.7\""),
	_12_9(2048, 2732, "12.9\"");

	// @formatter:on

	/**
	 * Represents the width, in pixels, of the screen.
	 */
	public int width;

	/**
	 * Represents the height, in pixels, of the screen.
	 */
	public int height;

	/**
	 * The name of the {@link ScreenSize}.
	 */
	public String name;

	/**
	 * Fields are public and not final, so any change to them is seen by every user of the
	 * constant.
	 */
	private ScreenSize(int width, int height, String name) {
		this.width = width;
		this.height = height;
		this.name = name;
	}
}
