/*
 * Connects the store abstraction to the Google Play Billing client. setActivity builds the client
 * with this object as its purchase listener, and setup opens the connection. Product, purchase and
 * restore requests all go through executeServiceRequest, which reconnects first when the service
 * is not connected. Product details from Play update the shared catalog's titles and prices and
 * are cached by id so a purchase flow can be launched later. Purchase results from
 * onPurchasesUpdated or restore queries become transactions, are optionally verified, are reported
 * once per token and are then consumed or acknowledged, while boolean flags track in-flight work.
 */
package org.robovm.pods.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.robovm.pods.Util;

public class GooglePlayStore extends AndroidStoreImpl implements PurchasesUpdatedListener {
    private static final String TAG = GooglePlayStore.class.getSimpleName();

    /**
     * Preference key for the persisted set of purchase tokens already reported to observers, so a
     * purchase seen again later, such as during a restore or after a restart, is not reported as a
     * new success.
     */
    private static final String SUCCESSFUL_TOKENS_KEY = "successful_tokens";

    /**
     * Written only by the connection listener: true after a setup result of 0, false after a
     * disconnect. executeServiceRequest reads it to decide whether to reconnect before running a
     * request.
     */
    private boolean isServiceConnected;
    /**
     * Play product details keyed by store product id. It is cleared and refilled on each
     * successful product request, and purchaseProduct and launchPurchaseFlow need an entry here to
     * start a purchase.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private BillingClient billingClient;
    /**
     * Set when a purchase flow is launched and cleared by the final outcome: finishing, an error,
     * a cancel or a failed launch. restoreTransactions refuses to run while it is set.
     */
    private boolean purchasingProduct;
    private boolean requestingProducts;
    private boolean restoringTransactions;
    /**
     * Receives at most one setup result, because every path that notifies it also clears it.
     */
    private StoreSetupListener setupListener;

    GooglePlayStore(Store.Builder builder) {
        super(builder);
    }

    /**
     * Consumes consumable products and acknowledges every other type. On a non-zero result it
     * calls itself with retry false, so a transaction gets at most two attempts. Each final
     * outcome of the request clears purchasingProduct.
     */
    private void acknowledgeTransaction(final Transaction transaction, final boolean retry) {
        // Without a token there is nothing to consume or acknowledge, so the purchase is ended
        // here without calling the billing client.
        if (transaction == null || transaction.getToken() == null || transaction.getToken().isEmpty()) {
            Log.e(TAG, "Transaction consuming failed due to empty purchase token!");
            purchasingProduct = false;
            return;
        }

        if (transaction.getProduct().getType() == ProductType.CONSUMABLE) {
            final ConsumeParams consumeParams =
                    ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(transaction.getToken())
                            .build();

            executeServiceRequest(() -> billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                if (billingResult.getResponseCode() == 0) {
                    Log.d(TAG, "Transaction was successfully consumed!");
                    purchasingProduct = false;
                } else {
                    if (retry) {
                        Log.e(TAG, "Transaction consuming failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + "! Retry...");
                        acknowledgeTransaction(transaction, false);
                    } else {
                        Log.e(TAG, "Transaction consuming failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        purchasingProduct = false;
                    }
                }
            }));
        } else {
            final AcknowledgePurchaseParams acknowledgeParams =
                    AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(transaction.getToken())
                            .build();

            executeServiceRequest(() -> billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> {
                if (billingResult.getResponseCode() == 0) {
                    Log.d(TAG, "Transaction was successfully acknowledged!");
                    purchasingProduct = false;
                } else {
                    if (retry) {
                        Log.e(TAG, "Transaction acknowledging failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + "! Retry...");
                        acknowledgeTransaction(transaction, false);
                    } else {
                        Log.e(TAG, "Transaction acknowledging failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                        purchasingProduct = false;
                    }
                }
            }));
        }
    }

    /**
     * Takes a copy of the stored set, adds the token and writes the whole set back with commit,
     * which writes synchronously. Without an activity the token is only logged, so the same
     * purchase may be reported again later.
     */
    private void addSuccessfulToken(String token) {
        Set<String> successfulTokens = getSuccessfulTokens();

        successfulTokens.add(token);

        SharedPreferences sharedPreferences = getSharedPrefs();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putStringSet(SUCCESSFUL_TOKENS_KEY, successfulTokens).commit();
        } else {
            Log.e(TAG, "Couldn't save token because of empty activity!");
        }
    }

    /**
     * Reports the purchase to observers only the first time its token is seen. The finishing step
     * still runs for a repeated token, so an already reported purchase is still acknowledged or
     * consumed when autoFinishTransactions is on.
     */
    private void completeSuccessfulPurchase(Transaction transaction) {
        if (isTokenSuccessful(transaction.getToken())) {
            Log.w(TAG, "Purchase has already been successfully returned! Not returning it again!");
        } else {
            addSuccessfulToken(transaction.getToken());

            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onPurchaseSuccess(transaction);
            }
        }

        if (autoFinishTransactions) {
            acknowledgeTransaction(transaction, true);
        } else {
            // No acknowledge callback will run in this branch to clear the flag, so the caller is
            // expected to call finishTransaction later.
            purchasingProduct = false;
        }
    }

    /**
     * Looks up each product id of the purchase, first as a Google Play store-specific id and then
     * as a plain id. The loop stops at the first id with no store-specific match, after its plain
     * lookup; otherwise it continues, so the last id examined decides the product and productId.
     * Returns null when that lookup finds nothing, which callers report as an unknown product.
     */
    private Transaction convertPurchaseToTransaction(Purchase purchase) {
        Product product = null;

        String productId = null;

        for (String id : purchase.getProducts()) {
            productId = id;
            product = productCatalog.getProduct(StoreType.ANDROID_GOOGLE_PLAY, id);

            if (product == null) {
                product = productCatalog.getProduct(id);
                break;
            }
        }

        if (product == null) return null;

        AndroidTransaction transaction = new AndroidTransaction(product);
        transaction.setIdentifier(purchase.getOrderId());
        transaction.setDate(new Date(purchase.getPurchaseTime()));
        transaction.setReceipt(purchase.getOriginalJson());
        transaction.setSignature(purchase.getSignature());
        transaction.setToken(purchase.getPurchaseToken());

        // Details are attached only when a product request has already cached them for this id.
        // Purchases restored before any product request therefore produce transactions without
        // details.
        ProductDetails details = productDetails.get(productId);

        if (details != null) {
            transaction.setProductDetails(details);
        }

        return transaction;
    }

    /**
     * When the service is not connected, the request runs only if the new setup reports 0. If the
     * reconnect fails, the runnable is never run and nothing is reported for it.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startBillingClient(runnable);
        }
    }

    private SharedPreferences getSharedPrefs() {
        // Uses a private preferences file named after the package with a ".prefs" suffix. It is
        // null when no activity is set, and callers then treat the token set as empty.
        return activity != null ? activity.getSharedPreferences(activity.getPackageName() + ".prefs", Context.MODE_PRIVATE) : null;
    }

    private Set<String> getSuccessfulTokens() {
        SharedPreferences sharedPreferences = getSharedPrefs();

        Set<String> successfulTokens = null;

        if (sharedPreferences != null) {
            successfulTokens = sharedPreferences.getStringSet(SUCCESSFUL_TOKENS_KEY, null);
        }

        // The set returned by SharedPreferences must not be modified, so a copy is returned
        return successfulTokens != null ? new HashSet<>(successfulTokens) : new HashSet<>();
    }

    /**
     * Queries Play for the given products and routes the result. A 0 updates the catalog and
     * reports the full catalog, 1 reports a cancel, -2 reports an unavailable error, and any other
     * code is retried once before a generic error is reported. requestingProducts stays set during
     * the retry and is cleared on each final outcome.
     */
    private void googleRequestProductData(final List<QueryProductDetailsParams.Product> productList, final boolean retry) {
        executeServiceRequest(() -> {
            QueryProductDetailsParams params =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() == 0) {
                    // The catalog is updated before the flag is cleared and observers are called,
                    // so observers see the new prices and may start another request from their
                    // callback.
                    updateProductCatalog(productDetailsList);
                    requestingProducts = false;

                    for (BillingObserver billingObserver : billingObservers) {
                        billingObserver.onProductsRequestSuccess(productCatalog.getProducts());
                    }
                } else if (billingResult.getResponseCode() == 1) {
                    requestingProducts = false;

                    for (BillingObserver billingObserver : billingObservers) {
                        billingObserver.onProductsRequestCancel();
                    }
                } else if (billingResult.getResponseCode() == -2) {
                    requestingProducts = false;

                    BillingError billingError = new BillingError(BillingError.ErrorType.UNAVAILABLE, "Product request failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

                    for (BillingObserver billingObserver : billingObservers) {
                        billingObserver.onProductsRequestError(billingError);
                    }
                } else {
                    if (retry) {
                        Log.e(TAG, "Product request failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage() + "! Retry...");
                        googleRequestProductData(productList, false);
                    } else {
                        requestingProducts = false;

                        BillingError billingError = new BillingError("Product request failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

                        for (BillingObserver billingObserver : billingObservers) {
                            billingObserver.onProductsRequestError(billingError);
                        }
                    }
                }

            });
        });
    }

    /**
     * Handles purchase state 2 as pending and state 1 as purchased; any other state changes
     * nothing. Pending purchases are reported only for fresh purchase results. Pending purchases
     * found during a restore (successfulPurchase false) are skipped without a callback.
     */
    private void handlePurchase(final Purchase purchase, final boolean successfulPurchase) {
        final Transaction transaction = convertPurchaseToTransaction(purchase);

        if (transaction == null) {
            // No catalog product matches the purchase, so observers get an unknown-product error
            // with a null transaction and the purchase flow ends.
            BillingError error = new BillingError(BillingError.ErrorType.UNKNOWN_PRODUCT_IDENTIFIER);

            for (BillingObserver observer : billingObservers) {
                observer.onPurchaseError(null, error);
            }

            purchasingProduct = false;
            return;
        }
        if (purchase.getPurchaseState() == 2) { // pending
            if (successfulPurchase) {
                for (BillingObserver observer : billingObservers) {
                    observer.onPurchasePending(transaction);
                }

                purchasingProduct = false;
            }
        } else if (purchase.getPurchaseState() == 1) { // purchased
            final Product product = transaction.getProduct();

            // test products are not verified
            if (autoVerifyTransactions && !TestProducts.isTestProduct(product)) {
                // The verifier reports either an error or a verification result. A null error with
                // a false result is turned into a verification-failed error, so observers always
                // receive a non-null error on this path.
                verifyTransaction(transaction, (verifiedTransaction, verificationSuccessful, billingError) -> {
                    if (billingError == null && verificationSuccessful) {
                        completeSuccessfulPurchase(verifiedTransaction);
                    } else {
                        if (billingError == null) {
                            billingError = new BillingError(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, "Transaction could not be verified!");
                        }

                        for (BillingObserver billingObserver : billingObservers) {
                            billingObserver.onPurchaseError(verifiedTransaction, billingError);
                        }

                        purchasingProduct = false;
                    }
                });
            } else {
                completeSuccessfulPurchase(transaction);
            }
        }
    }

    /**
     * Called once per restore query, so a restore that also queries subscriptions passes through
     * here twice. A response of 1 is reported as a cancel. Any other non-zero code is reported as
     * a restore error, and so is a result of 0 that arrives after dispose has released the client.
     */
    private void handleQueryPurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
        if (billingClient == null || billingResult.getResponseCode() != 0) {
            if (billingResult.getResponseCode() == 1) {
                restoringTransactions = false;

                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onRestoreCancel();
                }
            } else {
                restoringTransactions = false;

                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onRestoreError(new BillingError("queryPurchases() failed with response code: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                }
            }
        } else {
            // The flag is cleared before observers run. With both query types, it clears on the
            // first result, and observers may receive a restore callback for each query.
            restoringTransactions = false;

            if (purchaseList != null) {
                List<Transaction> transactions = new ArrayList<>();

                for (Purchase purchase : purchaseList) {
                    // Unacknowledged purchases go through the normal purchase path with
                    // successfulPurchase false, so they are verified, reported once and finished,
                    // while pending ones are skipped. Every purchase that maps to a catalog
                    // product is still included in the restored list, acknowledged or not.
                    if (!purchase.isAcknowledged()) {
                        handlePurchase(purchase, false);
                    }

                    Transaction transaction = convertPurchaseToTransaction(purchase);

                    if (transaction != null) {
                        transactions.add(transaction);
                    }
                }

                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onRestoreSuccess(transactions);
                }
            } else {
                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onRestoreSuccess(new ArrayList<Transaction>());
                }
            }
        }
    }

    private boolean isTokenSuccessful(String token) {
        // Reads the persisted set on every check, so tokens saved by earlier runs count as already
        // reported.
        return getSuccessfulTokens().contains(token);
    }

    /**
     * Launches the purchase flow for a product whose details have already been requested.
     *
     * @param productId The identifier of the product to purchase.
     */
    private void launchPurchaseFlow(final String productId) {
        // The cached details are read inside the request, after any reconnect, so the cache at
        // that moment decides whether the flow starts. A non-zero launch result is only logged and
        // ends the purchase without an observer callback.
        executeServiceRequest(() -> {
            ProductDetails productDetails = this.productDetails.get(productId);

            if (productDetails != null) {
                purchasingProduct = true;

                Log.d(TAG, "Launching in-app purchase flow for product id " + productId);

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()))
                        .build();

                // A result of 0 only means the purchase screen was started. The outcome arrives
                // later in onPurchasesUpdated, which ends the purchase.
                final BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);

                if (responseCode.getResponseCode() != 0) {
                    purchasingProduct = false;
                    Log.e(TAG, "Got an error response trying to launch the purchase flow: " + responseCode.getResponseCode() + " " + responseCode.getDebugMessage());
                }
            } else {
                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onPurchaseError(null, new BillingError(BillingError.ErrorType.PRODUCTS_NOT_REQUESTED, "Product data not requested!"));
                }
            }
        });
    }

    /**
     * Registers a new state listener on every call. On a setup result of 0, the pending request
     * runs before setupListener is notified. Codes 3 and -2 map to UNAVAILABLE, -3 maps to
     * NETWORK, and every other code maps to UNKNOWN. A failed reconnect with no setup listener is
     * not reported, and its pending request is dropped.
     */
    private void startBillingClient(final Runnable onSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // After setup has reported, the listener is null, so a later disconnect only marks
                // the service as down and the next request reconnects.
                isServiceConnected = false;

                if (setupListener != null) {
                    setupListener.onError(new BillingError(BillingError.ErrorType.DISCONNECT, "Billing service was disconnected!"));
                    setupListener = null;
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished. Response code: " + billingResult.getResponseCode());

                if (billingResult.getResponseCode() == 0) {
                    isServiceConnected = true;

                    if (onSuccess != null) {
                        onSuccess.run();
                    }

                    if (setupListener != null) {
                        setupListener.onSuccess();
                        setupListener = null;
                    }
                } else {
                    if (setupListener != null) {
                        BillingError.ErrorType errorType = BillingError.ErrorType.UNKNOWN;

                        if (billingResult.getResponseCode() == 3 || billingResult.getResponseCode() == -2) {
                            errorType = BillingError.ErrorType.UNAVAILABLE;
                        } else if (billingResult.getResponseCode() == -3) {
                            errorType = BillingError.ErrorType.NETWORK;
                        }

                        setupListener.onError(new BillingError(errorType, "Billing setup finished with non-OK response: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                        setupListener = null;
                    }
                }
            }
        });
    }

    /**
     * Marks each matched catalog product available and copies its title, description and price. A
     * subscription uses the first pricing phase of its first offer, and any other product uses its
     * one-time offer. Micros are divided by 1,000,000, so 4990000 becomes 4.99. Details are cached
     * even when no catalog product matches.
     */
    private void updateProductCatalog(List<ProductDetails> productDetailsList) {
        productDetails.clear();

        for (ProductDetails details : productDetailsList) {
            String productId = details.getProductId();

            Product product = productCatalog.getProduct(StoreType.ANDROID_GOOGLE_PLAY, productId);

            if (product == null) {
                product = productCatalog.getProduct(productId);
            }

            if (product != null) {
                product.setAvailable(true);
                product.setTitle(details.getTitle());
                product.setDescription(details.getDescription());

                // Starts from the catalog's existing price and currency, which are kept when Play
                // returns neither a usable subscription offer nor a one-time offer.
                double priceDouble = product.getPrice();
                String currencyCode = product.getCurrencyCode();
                String formattedPrice;

                if (product.getType() == ProductType.SUBSCRIPTION && details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
                    ProductDetails.PricingPhase pricingPhase = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
                    formattedPrice = pricingPhase.getFormattedPrice();
                    priceDouble = pricingPhase.getPriceAmountMicros() / 1000000.0;
                    currencyCode = pricingPhase.getPriceCurrencyCode();
                } else if (details.getOneTimePurchaseOfferDetails() != null) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
                    formattedPrice = oneTimePurchaseOfferDetails.getFormattedPrice();
                    priceDouble = (double) oneTimePurchaseOfferDetails.getPriceAmountMicros() /  1000000.0;
                    currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                } else {
                    formattedPrice = "";
                }

                // If no price is set ...
                if (priceDouble == 0) {
                    // Parses the formatted price with the default locale's currency format.
                    try { // Try to parse the price as currency
                        Number val = NumberFormat.getCurrencyInstance().parse(formattedPrice);

                        if (val != null) {
                            priceDouble = val.floatValue();
                        } else {
                            throw new ParseException("Returned null when parsing formattedPrice!", 0);
                        }
                    } catch (ParseException e) {
                         try { // Try to strip non-numeric characters
                            // Fallback when the currency format does not parse: keeps only digits
                            // and dots, then divides by 100, so "USD 499" becomes 499 and then
                            // 4.99. An empty formatted price throws here, and the price stays 0.
                            priceDouble = Float.parseFloat(formattedPrice.replaceAll("[^\\d.]", "")) / 100;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                // If no currencyCode is set ...
                if (currencyCode.length() == 0) {
                    try {
                        // Falls back to the default locale's currency. A locale that has no
                        // country makes getInstance throw, and the code then stays empty.
                        currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
                    } catch (Exception ignored) {
                    }
                }

                product.setPrice(priceDouble, currencyCode);
                product.setFormattedPrice(formattedPrice);
            }

            // Caches the details whether or not a catalog product matched, so later purchase
            // transactions can still get them attached.
            this.productDetails.put(productId, details);
        }
    }


    // PUBLIC

    /*
     * Checks if subscriptions are supported for current client
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // Restore uses this result to decide whether to query subscription purchases. Any non-zero
        // result, including one from a disconnected service, gives false.
        final BillingResult billingResult = billingClient.isFeatureSupported("subscriptions");

        if (billingResult.getResponseCode() != 0) {
            Log.w(TAG, "areSubscriptionsSupported() failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return false;
        }

        return true;
    }

    @Override
    public void dispose() {
        // Clearing setupListener means a setup still in progress reports nothing to the caller.
        super.dispose();

        setupListener = null;

        // The client is released and set to null only when isReady() is true. Otherwise the existing
        // instance is kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void finishTransaction(Transaction transaction) {
        // The manual finishing path for when autoFinishTransactions is off. Like the automatic
        // path, it gets one retry.
        acknowledgeTransaction(transaction, true);
    }

    @Override
    public StoreType getType() {
        return StoreType.ANDROID_GOOGLE_PLAY;
    }

    @Override
    public boolean isAvailable() {
        // Reflects only the last connection callback and stays true until the client reports a
        // disconnect.
        return isServiceConnected;
    }

    @Override
    public boolean isRequestingProductData() {
        return requestingProducts;
    }

    @Override
    public boolean isRestoringTransactions() {
        return restoringTransactions;
    }

    /**
     * Called by the billing client with purchase results. Code 0 handles each unacknowledged
     * purchase as a fresh purchase, 1 reports a cancel, and 7 reports already owned. Any other
     * code reports a generic error. For 7 and generic errors, the first purchase is attached as a
     * transaction when one is given.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            if (purchases != null) {
                boolean purchaseHandled = false;

                for (Purchase purchase : purchases) {
                    if (!purchase.isAcknowledged()) {
                        handlePurchase(purchase, true);
                        purchaseHandled = true;
                    }
                }

                // When every purchase was already acknowledged, no handling path would end the
                // purchase, so the flag is cleared here.
                if (!purchaseHandled) {
                    purchasingProduct = false;
                }
            } else {
                for (BillingObserver billingObserver : billingObservers) {
                    billingObserver.onPurchaseError(null, new BillingError("Purchases updated with no purchases!"));
                }

                purchasingProduct = false;
            }
        } else if (billingResult.getResponseCode() == 1) {
            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onPurchaseCancel();
            }

            purchasingProduct = false;
        } else if (billingResult.getResponseCode() == 7) {
            Transaction transaction = null;

            if (purchases != null && purchases.size() > 0) {
                transaction = convertPurchaseToTransaction(purchases.get(0));
            }

            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onPurchaseError(transaction, new BillingError(BillingError.ErrorType.PRODUCT_ALREADY_OWNED, "Purchased item is already owned!"));
            }

            purchasingProduct = false;
        } else {
            Transaction transaction = null;

            if (purchases != null && purchases.size() > 0) {
                transaction = convertPurchaseToTransaction(purchases.get(0));
            }

            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onPurchaseError(transaction, new BillingError("Purchase failed with resultCode: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
            }

            purchasingProduct = false;
        }
    }

    @Override
    public void purchaseProduct(Product product) {
        String identifier = product.getIdentifier(getType());

        // Availability is set by updateProductCatalog, and the cached details come from the same
        // product request. Both are needed before the purchase flow can start.
        if (product.isAvailable() && productDetails.containsKey(identifier)) {
            launchPurchaseFlow(identifier);
        } else {
            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onPurchaseError(null, new BillingError(BillingError.ErrorType.PRODUCTS_NOT_REQUESTED, "Product data not requested!"));
            }
        }
    }

    @Override
    public void requestProductData() {
        // A second request is rejected with an error instead of being queued, and the flag stays
        // owned by the request already running.
        if (isRequestingProductData()) {
            BillingError error = new BillingError(BillingError.ErrorType.ALREADY_REQUESTING_PRODUCTS, "Already requesting product data!");

            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onProductsRequestError(error);
            }

            return;
        }

        requestingProducts = true;

        List<Product> products = productCatalog.getProducts();
        List<QueryProductDetailsParams.Product> productIdList = new ArrayList<>();

        for (Product product : products) {
            // Products without a Google Play identifier are left out of the query. If none have
            // one, an empty list is still sent.
            String identifier = product.getIdentifier(getType());

            if (identifier != null) {
                productIdList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(identifier)
                        .setProductType(product.getType() == ProductType.SUBSCRIPTION ? "subs" : "inapp")
                        .build());
            } else {
                Log.w(TAG, "Product identifier not found for product: " + product);
            }
        }

        googleRequestProductData(productIdList, true);
    }

    @Override
    public void restoreTransactions() {
        // A purchase in flight also blocks a restore, and that case is reported with the same
        // ALREADY_RESTORING error.
        if (isRestoringTransactions() || purchasingProduct) {
            BillingError error = new BillingError(BillingError.ErrorType.ALREADY_RESTORING, "Already restoring transactions!");

            for (BillingObserver billingObserver : billingObservers) {
                billingObserver.onRestoreError(error);
            }

            return;
        }

        restoringTransactions = true;

        Log.d(TAG, "Restoring transactions...");

        // Both queries start inside one request after any reconnect. The in-app query goes first,
        // the subscription query runs only when supported, and each result reaches
        // handleQueryPurchasesResult separately.
        executeServiceRequest(() -> {
            Runnable queryToExecute = () -> billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType("inapp")
                            .build(),
                    (billingResult, purchaseList) -> handleQueryPurchasesResult(billingResult, purchaseList)
                );

            queryToExecute.run();

            if (areSubscriptionsSupported()) {
                Runnable queryToExecuteSubs = () -> billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType("subs")
                                .build(),
                        (billingResult, purchaseList) -> handleQueryPurchasesResult(billingResult, purchaseList)
                    );

                queryToExecuteSubs.run();
            }
        });
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);

        // Creates a new client each time an activity is set, replacing any earlier one.
        // Registering this store as the listener routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient
                .newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    @Override
    public void setup(StoreSetupListener listener) {
        // The listener is stored before connecting so the connection callbacks can report to it.
        // setActivity must have run first, since it sets the activity checked next and creates the
        // client used by startBillingClient.
        this.setupListener = listener;

        Util.requireNonNull(activity, "activity");

        startBillingClient(null);
    }
}
