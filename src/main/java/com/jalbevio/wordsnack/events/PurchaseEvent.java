package com.jalbevio.wordsnack.events;

import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

/**
 * A verified purchase. The transaction itself is not a parameter: it is passed on as an extra for
 * the attribution tracker.
 */
public class PurchaseEvent {

    private final double itemPrice;
    private final String currency;
    private final boolean purchaseSucceeded = true;
    private final String itemName;
    private final String itemType;
    private final String itemId;
    /**
     * Transient, since the transaction is an extra and not a parameter.
     */
    private final transient Transaction transaction;

    PurchaseEvent(Transaction transaction) {
        this.transaction = transaction;
        Product product = transaction.getProduct();
        // Without a product the price is 0 and every text parameter is null, but the event is
        // still created.
        if (product != null) {
            itemPrice = product.getPrice();
            currency = product.getCurrencyCode();
            itemName = product.getTitle();
            // String.valueOf gives the text "null" for a null type.
            itemType = String.valueOf(product.getType());
            itemId = product.getIdentifier();
        } else {
            itemPrice = 0;
            currency = null;
            itemName = null;
            itemType = null;
            itemId = null;
        }
    }
}
