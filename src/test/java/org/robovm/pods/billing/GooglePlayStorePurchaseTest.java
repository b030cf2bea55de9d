package org.robovm.pods.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 6: GooglePlayStore against the Play Billing stand-in. A purchase nobody paid for is not
 * reported as paid; a purchase counts only once the verificator vouches for it, and is then
 * consumed so the pack can be bought again.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayStorePurchaseTest {
    private static final String PACK = "com.jalbevio.wordsnack.nl.credits1";

    private final List<String> events = new ArrayList<>();
    /**
     * The verificator reads this each time it runs, so setting it mid-test changes only later
     * verifications.
     */
    private boolean verified;
    private Activity activity;
    private GooglePlayStore store;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProductCatalog catalog = new ProductCatalog.Builder()
                .newProduct(PACK).setTitle("200 coins").setPrice(0.99, "EUR").setType(ProductType.CONSUMABLE)
                .build();
        // as ShopManager builds it: finished at once, verified before it counts
        store = (GooglePlayStore) new Store.Builder().setAutoFinishTransactions(true).setProductCatalog(catalog)
                .setTransactionVerificator((transaction, callback) -> callback.onResult(transaction, verified, null), true)
                .addBillingObserver(new Recorder()).build();
        store.setActivity(activity);
        store.setup(new StoreSetupListener() {
            @Override
            public void onSuccess() {
                events.add("setup");
            }

            @Override
            public void onError(BillingError error) {
                events.add("setup error " + error);
            }
        });
    }

    @Test
    public void purchaseNobodyPaidForIsNotReportedAsPaid() {
        store.requestProductData();
        assertTrue(store.getProductCatalog().getProduct(PACK).isAvailable());
        // Drops the setup and products events so that only purchase and restore events are
        // compared.
        events.clear();

        store.purchaseProduct(store.getProductCatalog().getProduct(PACK));
        store.restoreTransactions();

        assertEquals(List.of("purchase error UNKNOWN", "restore []", "restore []"), events);
    }

    @Test
    public void purchaseBeforeTheProductsAreRequestedFails() {
        events.clear();

        store.purchaseProduct(store.getProductCatalog().getProduct(PACK));

        assertEquals(List.of("purchase error PRODUCTS_NOT_REQUESTED"), events);
    }

    @Test
    public void paidPurchaseCountsOnlyOnceVerifiedAndIsThenConsumed() {
        store.requestProductData();
        Product pack = store.getProductCatalog().getProduct(PACK);
        // Granted before the events are cleared: the next flow for PACK then ends with a purchase
        // that the account owns until it is consumed.
        BillingClient.grantPurchaseForTest(PACK);
        events.clear();

        store.purchaseProduct(pack);
        // The unverified purchase is not consumed, so the account still owns it and this second
        // flow ends with ITEM_ALREADY_OWNED.
        store.purchaseProduct(pack);
        assertEquals(List.of("purchase error TRANSACTION_VERIFICATION_FAILED", "purchase error PRODUCT_ALREADY_OWNED"), events);
        events.clear();

        // a restore verifies it again; verified now, it counts once and is consumed
        verified = true;
        store.restoreTransactions();
        // The first restore consumes the pack, so this one finds nothing to report.
        store.restoreTransactions();

        assertEquals(List.of("purchase success " + PACK, "restore [" + PACK + "]", "restore []", "restore []", "restore []"), events);
    }

    /**
     * Turns each callback into a line of text so a test can check order and content with one
     * assertion.
     */
    private class Recorder implements BillingObserver {
        @Override
        public void onProductsRequestSuccess(List<Product> products) {
            events.add("products");
        }

        @Override
        public void onProductsRequestCancel() {
            events.add("products cancel");
        }

        @Override
        public void onProductsRequestError(BillingError error) {
            events.add("products error " + error.getErrorType());
        }

        @Override
        public void onPurchaseSuccess(Transaction transaction) {
            events.add("purchase success " + transaction.getProduct().getIdentifier());
        }

        @Override
        public void onPurchasePending(Transaction transaction) {
            events.add("purchase pending");
        }

        @Override
        public void onPurchaseCancel() {
            events.add("purchase cancel");
        }

        @Override
        public void onPurchaseError(Transaction transaction, BillingError error) {
            events.add("purchase error " + error.getErrorType());
        }

        @Override
        public void onRestoreSuccess(List<Transaction> transactions) {
            List<String> ids = new ArrayList<>();
            for (Transaction transaction : transactions) ids.add(transaction.getProduct().getIdentifier());
            events.add("restore " + ids);
        }

        @Override
        public void onRestoreCancel() {
            events.add("restore cancel");
        }

        @Override
        public void onRestoreError(BillingError error) {
            events.add("restore error " + error.getErrorType());
        }
    }
}
