package com.jalbevio.commons.billing;

/**
 * The reply of the verifyTransaction function: the bundle id of the app the transaction was
 * verified for.
 */
final class TransactionVerificationResponse {
	/**
	 * Not assigned in this class; its value comes from the parsed reply.
	 */
	String bundleId;
}
