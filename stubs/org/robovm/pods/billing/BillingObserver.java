/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the observer of a store's product requests, purchases and restores. */
package org.robovm.pods.billing;

import java.util.List;

public interface BillingObserver {
    void onProductsRequestSuccess(List<Product> products);

    void onProductsRequestCancel();

    void onProductsRequestError(BillingError error);

    void onPurchaseSuccess(Transaction transaction);

    /**
     * The purchase waits for a payment that has not arrived yet; it is reported again once paid.
     */
    void onPurchasePending(Transaction transaction);

    void onPurchaseCancel();

    /**
     * @param transaction the transaction concerned, or null when none could be made
     */
    void onPurchaseError(Transaction transaction, BillingError error);

    void onRestoreSuccess(List<Transaction> transactions);

    void onRestoreCancel();

    void onRestoreError(BillingError error);
}
