/*
 * Checks a store transaction with the "verifyTransaction" cloud function and reports the outcome
 * once through the caller's VerificationCallback. Each attempt builds a VerificationData payload
 * from the transaction and posts it. A matching bundle id counts as success. Server error codes
 * 600 and 602 fail at once. Any other failure is retried after a short random delay until the
 * retry count reaches zero.
 */
package com.jalbevio.commons.billing;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

public final class TransactionVerificator {
	private static final String TAG = TransactionVerificator.class.getSimpleName();

	@SuppressWarnings("unused")
	private static class VerificationData {
		public final String bid;  // Bundle identifier
		public final String os;  // Platform name
		public final String tid;  // Transaction identifier
		public final String rc;  // Receipt
		public final String tok;  // Purchase token
		public final String pid;  // Product identifier
		public final String uid;  // User identifier
		public final String uc;  // User country
		public final boolean test;  // Test mode

		/**
		 * The transaction is wrapped in a Purchase first, and its transaction, product, user and
		 * app data fill the fields; the test flag comes from Debug.shouldTestBilling().
		 */
		public VerificationData(Transaction transaction, Application.ApplicationType platform) {
			Purchase purchase = new Purchase(transaction);
			os = platform.name();
			tid = purchase.transaction.id;
			// The platform name is compared ignoring case, so on Android only the purchase token
			// is sent and the receipt stays null.
			rc = os.equalsIgnoreCase("android") ? null : purchase.transaction.receipt;
			tok = purchase.transaction.token;
			pid = purchase.product.id;
			uid = purchase.user.id;
			uc = StringUtils.lowerCase(purchase.user.country, Locale.ENGLISH);
			bid = purchase.app.bundleId;

			test = Debug.shouldTestBilling();
		}
	}

	/**
	 * Each retry gets its own Timer, which waits a random 1500 to 2000 ms before calling the next
	 * attempt with one fewer retry.
	 */
	private static void rescheduleVerification(int retries, Transaction transaction, VerificationCallback callback, Application.ApplicationType platform) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tryTransactionVerification(retries - 1, transaction, callback, platform);
			}
		}, MathUtils.random(1500, 2000));
	}

	/**
	 * Used once retries run out, and always reports a NETWORK billing error, even when the cause
	 * is null, as it is for bad result data.
	 */
	private static void transactionVerificationFailed(Transaction transaction, VerificationCallback callback, Throwable error) {
		if (error != null) {
			error.printStackTrace();
		}
		BillingError billingError = new BillingError(BillingError.ErrorType.NETWORK, error);
		callback.onResult(transaction, false, billingError);
	}

	/**
	 * Every failure path ends in exactly one of three outcomes: a callback result, a reschedule,
	 * or the final failure report.
	 */
	private static void tryTransactionVerification(int retries, Transaction transaction, VerificationCallback callback, Application.ApplicationType platform) {
		try {
			FirebaseCloudFunctions.getInstance("billing").postFunction("verifyTransaction", new VerificationData(transaction, platform), TransactionVerificationResponse.class, (value, error) -> {
				if (error == null) {
					String bundleId = AppConfig.getInstance().getPackageName();
					// A missing response or a bundle id other than this app's package name is
					// treated as a retryable failure, not as a rejected transaction.
					if (value != null && StringUtils.equals(bundleId, value.bundleId)) {
						callback.onResult(transaction, true, null);
					} else {
						if (retries > 0) {
							rescheduleVerification(retries, transaction, callback, platform);
						} else {
							Debug.err(TAG, "Transaction not valid, missing or wrong result data!");
							transactionVerificationFailed(transaction, callback, null);
						}
					}
				} else {
					Debug.err(TAG, error);
					if (error instanceof ServerError) {
						int errorCode = ((ServerError) error).getSpecificCode();
						// Codes for which retrying cannot succeed
						if (errorCode == 600 || errorCode == 602) {
							BillingError billingError = new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, "Transaction not valid: " + transaction.getIdentifier(), error);
							callback.onResult(transaction, false, billingError);
						} else {
							if (retries > 0) {
								rescheduleVerification(retries, transaction, callback, platform);
							} else {
								transactionVerificationFailed(transaction, callback, error);
							}
						}
					} else {
						if (retries > 0) {
							rescheduleVerification(retries, transaction, callback, platform);
						} else {
							transactionVerificationFailed(transaction, callback, error);
						}
					}
				}
			});
		} catch (Throwable e) {
			// Exceptions thrown while building the payload or posting the request are retried like
			// asynchronous errors.
			e.printStackTrace();
			if (retries > 0) {
				rescheduleVerification(retries, transaction, callback, platform);
			} else {
				transactionVerificationFailed(transaction, callback, e);
			}
		}
	}

	public static void verifyTransaction(Transaction transaction, VerificationCallback callback) {
		verifyTransaction(transaction, callback, Gdx.app.getType());
	}

	public static void verifyTransaction(Transaction transaction, VerificationCallback callback, Application.ApplicationType platform) {
		// Starting at 8 allows up to nine attempts, with retry counts 8 down to 0, spread over
		// about 12 to 16 seconds of delays.
		tryTransactionVerification(8, transaction, callback, platform);
	}
}
