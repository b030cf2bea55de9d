/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the in-app store and its builder. */
package org.robovm.pods.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

/**
 * An app store: it requests product data, sells products and restores earlier purchases, and
 * tells its {@link BillingObserver}s of every result.
 */
public interface Store {

    /**
     * Connects to the store; the listener learns whether that worked.
     */
    void setup(StoreSetupListener listener);

    boolean isAvailable();

    /**
     * @return the store's type, or null where there is no app store
     */
    StoreType getType();

    ProductCatalog getProductCatalog();

    boolean isRequestingProductData();

    void requestProductData();

    void purchaseProduct(Product product);

    boolean isRestoringTransactions();

    void restoreTransactions();

    /**
     * Checks the transaction with the verificator given to the builder.
     */
    void verifyTransaction(Transaction transaction, VerificationCallback callback);

    /**
     * Consumes or acknowledges the purchase at the store.
     */
    void finishTransaction(Transaction transaction);

    void dispose();

    class Builder {
        boolean autoFinishTransactions;
        boolean autoVerifyTransactions;
        ProductCatalog productCatalog;
        Callback2<Transaction, VerificationCallback> transactionVerificator;
        final List<BillingObserver> billingObservers = new ArrayList<>();

        public Builder() {
        }

        /**
         * Whether a successful purchase is finished (consumed or acknowledged) at once.
         */
        public Builder setAutoFinishTransactions(boolean autoFinishTransactions) {
            this.autoFinishTransactions = autoFinishTransactions;
            return this;
        }

        public Builder setProductCatalog(ProductCatalog productCatalog) {
            this.productCatalog = productCatalog;
            return this;
        }

        /**
         * @param verificator checks a transaction and answers the callback
         * @param autoVerify  whether each purchase is verified before it is reported as a success
         */
        public Builder setTransactionVerificator(Callback2<Transaction, VerificationCallback> verificator, boolean autoVerify) {
            this.transactionVerificator = verificator;
            this.autoVerifyTransactions = autoVerify;
            return this;
        }

        public Builder addBillingObserver(BillingObserver observer) {
            if (observer != null) {
                billingObservers.add(observer);
            }
            return this;
        }

        /**
         * On Android the Google Play store, working on the launch activity; elsewhere a store
         * without purchases.
         */
        public Store build() {
            if (productCatalog == null) {
                productCatalog = new ProductCatalog.Builder().build();
            }
            if (Platform.getPlatform().isAndroid()) {
                return buildGooglePlayStore();
            }
            return new HeadlessStore(this);
        }

        private Store buildGooglePlayStore() {
            GooglePlayStore store = new GooglePlayStore(this);
            Activity activity = AndroidConfig.getActivity(store);
            if (activity != null) {
                store.setActivity(activity);
            }
            return store;
        }
    }
}
