package com.jalbevio.commons.billing;

import com.jalbevio.commons.events.AppInfo;
import com.jalbevio.commons.events.UserInfo;

import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

/**
 * A purchase with the user and app it was made in, as sent for verification and reported to the
 * purchases collection. Fields are read once at construction.
 */
public final class Purchase {

	public final TransactionInfo transaction;
	public final ProductInfo product;
	public final UserInfo user;
	public final AppInfo app;

	/**
	 * The transaction and its product are read here, so neither may be null; the Purchase keeps no
	 * reference to either.
	 */
	public Purchase(Transaction transaction) {
		this.transaction = new TransactionInfo(transaction);
		this.product = new ProductInfo(transaction.getProduct());
		this.user = new UserInfo();
		this.app = new AppInfo();
	}

	public static class TransactionInfo {
		public final String id;
		public final String receipt;
		public final String token;

		public TransactionInfo(Transaction transaction) {
			this.id = transaction.getIdentifier();
			this.receipt = transaction.getReceipt();
			this.token = transaction.getToken();
		}
	}

	/**
	 * Only the product identifier is kept for the report.
	 */
	public static class ProductInfo {
		public final String id;

		public ProductInfo(Product product) {
			this.id = product.getIdentifier();
		}
	}
}
