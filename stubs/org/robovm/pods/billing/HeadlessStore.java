/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the store on a plain JVM, where there is no app store. */
package org.robovm.pods.billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robovm.pods.Callback2;

/**
 * A store with no app store behind it: it sets up, lists the catalog's products with their
 * catalog prices, has no purchases to restore, and sells nothing.
 */
final class HeadlessStore implements Store {
    private final ProductCatalog productCatalog;
    private final List<BillingObserver> billingObservers;
    private final Callback2<Transaction, VerificationCallback> transactionVerificator;
    private boolean available;

    HeadlessStore(Store.Builder builder) {
        this.productCatalog = builder.productCatalog;
        this.billingObservers = Collections.unmodifiableList(new ArrayList<>(builder.billingObservers));
        this.transactionVerificator = builder.transactionVerificator;
    }

    @Override
    public void setup(StoreSetupListener listener) {
        available = true;
        if (listener != null) listener.onSuccess();
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    @Override
    public StoreType getType() {
        return null;
    }

    @Override
    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    @Override
    public boolean isRequestingProductData() {
        return false;
    }

    @Override
    public void requestProductData() {
        for (BillingObserver observer : billingObservers) {
            observer.onProductsRequestSuccess(productCatalog.getProducts());
        }
    }

    @Override
    public void purchaseProduct(Product product) {
        BillingError error = new BillingError(BillingError.ErrorType.UNAVAILABLE, "No app store on this platform: nothing can be bought");
        for (BillingObserver observer : billingObservers) {
            observer.onPurchaseError(null, error);
        }
    }

    @Override
    public boolean isRestoringTransactions() {
        return false;
    }

    @Override
    public void restoreTransactions() {
        for (BillingObserver observer : billingObservers) {
            observer.onRestoreSuccess(new ArrayList<Transaction>());
        }
    }

    @Override
    public void verifyTransaction(Transaction transaction, VerificationCallback callback) {
        // Without a verificator nothing can vouch for a transaction, so it counts as not verified.
        if (transactionVerificator == null) {
            callback.onResult(transaction, false, new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, "No transaction verificator was set"));
        } else {
            transactionVerificator.invoke(transaction, callback);
        }
    }

    @Override
    public void finishTransaction(Transaction transaction) {
        // Nothing was bought here, so there is nothing to consume or acknowledge.
    }

    @Override
    public void dispose() {
        available = false;
    }
}
