/*
 * Sets up the in-app store from shop.xml, starts purchases and restores, and turns billing
 * callbacks into credits, ad removal and notifications. setupStore builds the product catalog and
 * creates the Store with PurchaseVerificator and the observer below. Once setup succeeds it sets
 * isSetup, requests product data, restores transactions on Android and starts TransactionList.
 * purchaseProduct and restoreTransactions each keep one completion Runnable, which the matching
 * observer callback runs and clears inside a runnable posted through ThreadUtils. Credit rewards
 * read from shop.xml are kept on the ShopProduct constants and paid out by rewardPurchase.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification.NotificationType;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;

import java.util.List;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.BillingError.ErrorType;
import org.robovm.pods.billing.BillingObserver;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.ProductCatalog;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Store;
import org.robovm.pods.billing.StoreSetupListener;
import org.robovm.pods.billing.Transaction;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class ShopManager extends Manager {
    private static final String TAG = ShopManager.class.getSimpleName();

    private static ShopManager instance;

    /**
     * Becomes true only in the setup success callback; until then purchases and restores do
     * nothing but run their completion.
     */
    private boolean isSetup;
    private Store store;

    /**
     * Each holds at most one pending completion; a second call before the callback replaces the
     * first, which then never runs.
     */
    private Runnable purchaseCompletion;
    private Runnable restoreCompletion;

    private ShopManager() {
    }

    public static ShopManager getInstance() {
        if (instance == null) {
            instance = new ShopManager();
        }
        return instance;
    }

    /**
     * Each product child gives id, title, price and type, with consumable defaulting to true; the
     * reward attribute, default 0, becomes the credits of the matching ShopProduct. An id with no
     * matching constant still enters the catalog but has no credit count.
     */
    private ProductCatalog readProductCatalog(XmlReader.Element element) {
        ProductCatalog.Builder builder = new ProductCatalog.Builder();
        for (XmlReader.Element productElement : element.getChildrenByName("product")) {
            String id = productElement.getAttribute("id");
            builder.newProduct(id);
            builder.setTitle(productElement.getAttribute("name"));
            builder.setPrice(productElement.getFloatAttribute("price"), "EUR");
            builder.setType(productElement.getBooleanAttribute("consumable", true) ? ProductType.CONSUMABLE : ProductType.NON_CONSUMABLE);
            
            ShopProduct shopProduct = ShopProduct.fromId(id);
            if (shopProduct != null) {
                shopProduct.setCredits(productElement.getIntAttribute("reward", 0));
            }
        }
        return builder.build();
    }

    private final BillingObserver observer = new BillingObserver() {
        // Shared by the cancel and error handlers: up to 20 re-requests, then a reset to 0 without
        // a request, so a later failure starts a fresh series. A success also resets it.
        private int productRequestRetries;

        @Override
        public void onProductsRequestCancel() {
            Debug.log(TAG, "Products request cancelled!");
            if (productRequestRetries < 20) {
                productRequestRetries++;
                requestProductData();
            } else {
                productRequestRetries = 0;
            }
        }

        @Override
        public void onProductsRequestError(BillingError error) {
            Debug.err(TAG, "Products request failed: " + error);
            // On Android an UNAVAILABLE error shows a warning and neither retries nor touches the
            // counter.
            if (Gdx.app.getType() == ApplicationType.Android && error.getErrorType() == BillingError.ErrorType.UNAVAILABLE)
                NotificationUtils.showNotification(NotificationType.Warning, "Google Play is outdated! Please update to make purchases.");
            else if (productRequestRetries < 20) {
                productRequestRetries++;
                requestProductData();
            } else {
                productRequestRetries = 0;
            }
        }

        @Override
        public void onProductsRequestSuccess(List<Product> products) {
            Debug.log(TAG, "Products requested: " + products);
            productRequestRetries = 0;
            // The shop dialog is refreshed through a posted runnable, and only when it is
            // currently shown.
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ShopDialog dialog = DialogManager.getInstance().getDialog(ShopDialog.class);
                    if (dialog != null && dialog.isShown()) {
                        dialog.update();
                    }
                }
            });
        }

        @Override
        public void onPurchaseCancel() {
            Debug.log(TAG, "Purchase cancelled!");
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    purchaseCompleted();
                }
            });
        }

        @Override
        public void onPurchaseError(final Transaction transaction, final BillingError error) {
            Debug.err(TAG, "Purchase failed: " + error);
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // A PRODUCTS_NOT_REQUESTED error triggers a new product request; a NETWORK
                    // error with a transaction queues it in TransactionList as unverified.
                    if (error.getErrorType() == ErrorType.PRODUCTS_NOT_REQUESTED) {
                        requestProductData();
                    }
                    if (error.getErrorType() == ErrorType.NETWORK && transaction != null) {
                        TransactionList.getInstance().addUnverifiedTransaction(transaction);
                    }

                    // Notifications are shown only once AppSkin is set up; the completion still
                    // runs either way.
                    if (AppSkin.getInstance().isSetup()) {
                        if (transaction != null) {
                            ShopProduct shopProduct = ShopProduct.fromId(transaction.getProduct().getIdentifier());
                            // Already-owned NoAds with ads still on is treated as a restore: ads
                            // are removed, success is shown and the method returns before the
                            // warning. Any other already-owned case starts a restore with no
                            // completion and then still shows the warning.
                            if (error.getErrorType() == ErrorType.PRODUCT_ALREADY_OWNED) {
                                if (shopProduct == ShopProduct.NoAds && AdManager.getInstance().areAdsOn()) {
                                    AdManager.getInstance().removeAds();
                                    NotificationUtils.showNotification(NotificationType.Info, L.loc("notification.shop.restore.success"));
                                    purchaseCompleted();
                                    return;
                                }
                                restoreTransactions(null);
                            }
                        }

                        NotificationUtils.showNotification(NotificationType.Warning, L.loc("notification.shop.purchase.error"),
                                () -> writePurchaseFailedMail(transaction, error), 7);
                    }
                    purchaseCompleted();
                }
            });
        }

        @Override
        public void onPurchasePending(Transaction transaction) {
            Debug.log(TAG, "Purchase pending!");
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    purchaseCompleted();
                }
            });
        }

        @Override
        public void onPurchaseSuccess(Transaction transaction) {
            Debug.log(TAG, "Purchase success!");
            // rewardPurchase posts its own runnable, so this call returns at once.
            rewardPurchase(transaction);
        }

        @Override
        public void onRestoreCancel() {
            Debug.log(TAG, "Restore cancelled!");
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    restoreCompleted();
                }
            });
        }

        @Override
        public void onRestoreError(BillingError error) {
            Debug.err(TAG, "Restore failed: " + error);
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    NotificationUtils.showNotification(NotificationType.Warning, L.loc("notification.shop.restore.error"));
                    restoreCompleted();
                }
            });
        }

        @Override
        public void onRestoreSuccess(List<Transaction> transactions) {
            Debug.log(TAG, "Restore success! " + transactions);
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Only NoAds transactions are acted on, and the success notice appears only
                    // when ads were still on.
                    for (Transaction t : transactions) {
                        if (ShopProduct.fromId(t.getProduct().getIdentifier()) == ShopProduct.NoAds) {
                            if (AdManager.getInstance().areAdsOn()) {
                                AdManager.getInstance().removeAds();
                                NotificationUtils.showNotification(NotificationType.Info, L.loc("notification.shop.restore.success"));
                            }
                        }
                    }
                    restoreCompleted();
                }
            });
        }
    };

    private void purchaseCompleted() {
        // Clearing after the run keeps the same completion from running again on a later callback.
        if (purchaseCompletion != null) {
            purchaseCompletion.run();
            purchaseCompletion = null;
        }
    }

    private void restoreCompleted() {
        if (restoreCompletion != null) {
            restoreCompletion.run();
            restoreCompletion = null;
        }
    }

    /**
     * Transaction, product and user IDs plus the price are added only when the transaction and its
     * product exist; the error message, if any, goes on a new line.
     */
    protected static void writePurchaseFailedMail(Transaction transaction, BillingError error) {
        String subject = AppUtils.getDefaultEmailSubject() + ": " + "Purchase failed!";
        String msg = "My purchase failed!";
        if (transaction != null && transaction.getProduct() != null) {
            msg = String.format("My purchase failed!\n\n\n\n\n==PURCHASE DATA==\nTransaction ID: %s\nProduct ID: %s\nValue: %s\nUser ID: %s",
                    transaction.getIdentifier(), transaction.getProduct().getIdentifier(), transaction.getProduct().getFormattedPrice(),
                    AuthenticationData.getInstance().getUserId());
        }

        if (error != null) {
            msg += "\n" + error.getMessage();
        }

        AppUtils.writeEmail("support@shop.example", subject, msg);
    }

    @Override
    public void dispose() {
        // Skips disposal when setupStore never ran or the store reports itself unavailable.
        if (store != null && store.isAvailable()) {
            store.dispose();
        }
    }

    /**
     * Requires setupStore to have run; throws IllegalArgumentException when the catalog has no
     * entry for the product's full identifier.
     */
    public Product getProduct(ShopProduct product) throws IllegalArgumentException {
        Product p = store.getProductCatalog().getProduct(product.getIdentifier());
        if (p == null) {
            throw new IllegalArgumentException("Product " + product.getIdentifier() + " is not available!");
        }
        return p;
    }

    protected Store getStore() {
        return store;
    }

    public boolean isProductAvailable(Product product) {
        // NoAds availability follows the account's premium flag instead of the store product, so
        // it is hidden once premium is set.
        if (product.getIdentifier().equals(ShopProduct.NoAds.getIdentifier())) {
            return !AccountData.getInstance().isPremium();
        }
        return product.isAvailable();
    }

    public boolean isProductAvailable(ShopProduct product) {
        return isProductAvailable(getProduct(product));
    }

    public boolean isSetup() {
        return isSetup;
    }

    public void purchaseProduct(Product product, Runnable purchaseCompletion) {
        // Before setup the completion runs right away and no purchase is started.
        if (isSetup) {
            this.purchaseCompletion = purchaseCompletion;
            store.purchaseProduct(product);
        } else {
            if (purchaseCompletion != null) {
                purchaseCompletion.run();
            }
        }
    }

    public void purchaseProduct(ShopProduct product, Runnable purchaseCompletion) {
        purchaseProduct(getProduct(product), purchaseCompletion);
    }

    public void requestProductData() {
        // Skipped while a request is in flight, so retries from the observer do not stack.
        if (!store.isRequestingProductData()) {
            store.requestProductData();
        }
    }

    public void restoreTransactions(Runnable restoreCompletion) {
        if (isSetup) {
            this.restoreCompletion = restoreCompletion;
            store.restoreTransactions();
        } else {
            if (restoreCompletion != null) {
                restoreCompletion.run();
            }
        }
    }

    @Override
    public void resume() {
        /* Transactions are restored on resume only on Android */
        if (Gdx.app.getType() == ApplicationType.Android) {
            // The restore is delayed through TimerUtils by 20 and passes no completion.
            TimerUtils.schedule(() -> restoreTransactions(null), 20);
        }
    }

    /**
     * A known product records the purchase event, calls addPurchase on the account, adds credits
     * when its reward is above 0, and removes ads for NoAds. E.g. a product with reward 10 in
     * shop.xml adds 10 credits and shows the credits message with 10; NoAds with reward 0 adds
     * none and shows the ad-removal message. An unknown id shows the purchase error with a
     * support-mail action; the completion runs in both cases.
     */
    protected void rewardPurchase(final Transaction transaction) {
        ThreadUtils.postRunnable(new Runnable() {

            @Override
            public void run() {
                ShopProduct product = ShopProduct.fromId(transaction.getProduct().getIdentifier());
                if (product != null) {
                    Events.purchaseCompleted(transaction);
                    AccountData.getInstance().addPurchase();

                    int reward = product.getCredits();
                    if (reward > 0) {
                        PlayerStatus.getInstance().addCredits(reward);
                    }

                    String localization = "notification.shop.purchase.credits.success";
                    if (product == ShopProduct.NoAds) {
                        AdManager.getInstance().removeAds();
                        localization = "notification.shop.purchase.removeads.success";
                    }
                    NotificationUtils.showNotification(NotificationType.Credits, L.loc(localization, product.getCredits()));
                } else {
                    final BillingError error = new BillingError(BillingError.ErrorType.UNKNOWN_PRODUCT_IDENTIFIER);
                    NotificationUtils.showNotification(NotificationType.Warning, L.loc("notification.shop.purchase.error"),
                            () -> writePurchaseFailedMail(transaction, error), 7);
                }
                purchaseCompleted();
            }
        });
    }

    public void setupStore() {
        // Only the first call builds the store; later calls return without doing anything.
        if (store == null) {
            setupStore(Gdx.files.internal("shop.xml"));
        }
    }

    private void setupStore(FileHandle xmlFile) {
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element shopElement;
        try {
            shopElement = xmlReader.parse(xmlFile);
        } catch (SerializationException e) {
            // A parse failure is rethrown unchecked, so a malformed shop.xml stops setup.
            throw new RuntimeException("Could not read shop.xml", e);
        }

        ProductCatalog productCatalog = readProductCatalog(shopElement.getChildByName("products"));

        // Transactions are finished automatically and each one passes through PurchaseVerificator.
        store = new Store.Builder().setAutoFinishTransactions(true).setProductCatalog(productCatalog)
                .setTransactionVerificator(PurchaseVerificator::verifyTransaction, true).addBillingObserver(observer).build();

        store.setup(new StoreSetupListener() {
            @Override
            public void onError(BillingError error) {
                // On failure isSetup stays false, so later purchases and restores only run their
                // completions.
                Debug.err(TAG, "Store setup failed: " + error);
            }

            @Override
            public void onSuccess() {
                // isSetup must be set first, because restoreTransactions below checks it and would
                // otherwise do nothing.
                isSetup = true;
                Debug.log(TAG, "Store correctly setup!");

                requestProductData();
                if (Gdx.app.getType() == ApplicationType.Android) {
                    restoreTransactions(null);
                }
                TransactionList.start();
            }
        });
    }

}
