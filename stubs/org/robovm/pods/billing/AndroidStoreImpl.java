/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the base of the Android stores. */
package org.robovm.pods.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robovm.pods.Callback2;
import org.robovm.pods.android.ActivityConfigurable;

/**
 * What every Android store shares: the builder's settings and the activity it works on.
 */
public abstract class AndroidStoreImpl implements Store, ActivityConfigurable {
    protected Activity activity;
    protected final ProductCatalog productCatalog;
    protected final List<BillingObserver> billingObservers;
    protected final boolean autoFinishTransactions;
    protected final boolean autoVerifyTransactions;
    private final Callback2<Transaction, VerificationCallback> transactionVerificator;

    protected AndroidStoreImpl(Store.Builder builder) {
        this.productCatalog = builder.productCatalog != null ? builder.productCatalog : new ProductCatalog.Builder().build();
        this.billingObservers = Collections.unmodifiableList(new ArrayList<>(builder.billingObservers));
        this.autoFinishTransactions = builder.autoFinishTransactions;
        this.autoVerifyTransactions = builder.autoVerifyTransactions;
        this.transactionVerificator = builder.transactionVerificator;
    }

    @Override
    public ProductCatalog getProductCatalog() {
        return productCatalog;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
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
    public void dispose() {
        activity = null;
    }
}
