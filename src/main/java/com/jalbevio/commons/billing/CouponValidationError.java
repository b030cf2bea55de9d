package com.jalbevio.commons.billing;

/**
 * Wraps the error that ended a coupon lookup.
 */
public class CouponValidationError extends Throwable {
	/**
	 * The cause carries the lookup error; this class adds no message of its own.
	 */
	public CouponValidationError(Throwable cause) {
		super(cause);
	}
}
