package com.jalbevio.commons.billing;

import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Contains some attributes for a redeemed coupon.
 */
public final class Coupon {
	private static final String[] KNOWN_LEVEL_TYPES = { "level", "lvl", "l" };

	private String type;
	private long value;
	private String operation = "i";
	private String bundleId;

	/**
	 * Creates a new and empty coupon.
	 */
	protected Coupon() { }

	protected String getBundleId() {
		return bundleId;
	}

	/**
	 * Gets the result value based on the operation and value, applied to 0.
	 *
	 * @return The result value.
	 */
	public long getNewValue() {
		return getNewValue(0);
	}

	/**
	 * Gets the coupon type. Depending on this property you might set the launcher level or increase
	 * diamonds etc.
	 *
	 * @return Type description.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the raw value without operation.
	 *
	 * @return The raw value.
	 */
	protected long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return String.format("Coupon Type: %s, Value: %d, Operation: %s", type, value, operation);
	}

	/**
	 * Gets the result value based on the operation and the old value.
	 *
	 * @param oldValue The value the operation is applied to.
	 * @return The result value. Unknown operations increment the old value.
	 */
	public long getNewValue(long oldValue) {
		// A null operation becomes "s" for level types and "i" otherwise. The result is stored, so
		// later calls reuse it.
		if (operation == null) {
			operation = "i";
			// The match is exact and case-sensitive, so "Level" is not treated as a level type.
			if (type != null && ArrayUtils.contains(KNOWN_LEVEL_TYPES, type)) {
				operation = "s";
			}
		} else {
			// Only the first letter counts, e.g. " Decrement " becomes "d".
			operation = operation.trim().toLowerCase(Locale.ENGLISH).substring(0, 1);
		}
		switch (operation) {
			case "i":
				return oldValue + value;
			case "d":
				return oldValue - value;
			case "s":
				return value;
		}
		// Unknown letters increment. For example, "x" with oldValue 5 and value 3 gives 8.
		return oldValue + value;
	}

	/**
	 * Creates a new coupon.
	 *
	 * @param type The coupon type. Just some description. For instance: 'level', 'coins', ...
	 * @param value The value of the coupon.
	 * @param operation Use "i" for incrementing, "d" for decrementing and "s" for setting. Default
	 * is setting if the type is "level" and incrementing otherwise.
	 * @param aBundleId The bundle id of the app this coupon belongs to. Null if valid for all apps.
	 */
	public Coupon(String type, long value, String operation, String aBundleId) {
		this.type = type;
		this.value = value;
		this.operation = operation;
		bundleId = aBundleId;
	}
}
