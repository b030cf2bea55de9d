/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, billing 5 API), which cannot
 * be reached here; this is not Google's code. No payment can be made through it (see BillingClient).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A billing client that answers unpaid. It connects at once, answers a product query with the
 * products asked for that its product list (products.properties) holds, each with its one-time
 * offer and price in euros, formatted for the device's locale, and ends every purchase
 * flow without payment: the payment is declined, so the listener gets ERROR. It lists no purchases.
 * <p>
 * Only a test may change that, by calling {@link #grantPurchaseForTest(String)}: the next purchase
 * flow for that product then ends with a purchase, which the account owns (and lists) until it is
 * consumed. The account's purchases live in memory for the life of the process and are shared by
 * all clients, as they would be by one Play account on the device. All answers come at once, on
 * the caller's thread.
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int ERROR = 6;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int FEATURE_NOT_SUPPORTED = -2;
    private static final String CURRENCY = "EUR";

    /** The store's product list, as the console holds it: product id to price in euros. */
    private static final Properties prices = new Properties();

    static {
        try (InputStream in = BillingClient.class.getResourceAsStream("products.properties")) {
            prices.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Product ids whose next purchase flow a test has granted. */
    private static final Set<String> grantedForTest = new HashSet<>();
    /** The account's purchases that are not consumed, with the product type of each. */
    private static final List<OwnedPurchase> ownedPurchases = new ArrayList<>();
    /** Every purchase this stand-in has issued, consumed or not: the product id by purchase token. */
    private static final Map<String, String> issuedPurchases = new HashMap<>();
    private static int orderCount;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: the next purchase flow for the product with this id ends with a purchase
     * (purchased, not yet acknowledged) instead of without payment. The app's code never calls it.
     */
    public static void grantPurchaseForTest(String productId) {
        synchronized (ownedPurchases) {
            grantedForTest.add(productId);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(SERVICE_DISCONNECTED, "The billing service is not connected.");
    }

    /**
     * onBillingServiceDisconnected is never called here; Play calls it when the connection to the
     * billing service drops.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return "subscriptions".equals(feature) ? result(OK, "") : result(FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    /** Answers each product asked for that the list holds, with the id as title and its one-time offer. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> detailsList = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            String price = prices.getProperty(product.getProductId());
            if (price != null) {
                detailsList.add(new ProductDetails(product.getProductId(), product.getProductType(), product.getProductId(), "", offer(new BigDecimal(price)), null));
            }
        }
        listener.onProductDetailsResponse(result(OK, ""), detailsList);
    }

    private static ProductDetails.OneTimePurchaseOfferDetails offer(BigDecimal price) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(CURRENCY));
        return new ProductDetails.OneTimePurchaseOfferDetails(format.format(price), price.movePointRight(6).longValueExact(), CURRENCY);
    }

    /**
     * Starts the purchase flow, whose outcome goes to the PurchasesUpdatedListener: ITEM_ALREADY_OWNED
     * when the account still owns the product, a purchase when a test granted it, and otherwise
     * ERROR, since no payment can be made here.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        String productId = details.getProductId();

        BillingResult outcome;
        List<Purchase> purchases = null;
        synchronized (ownedPurchases) {
            if (findOwnedByProduct(productId) != null) {
                outcome = result(ITEM_ALREADY_OWNED, "Item is already owned.");
            } else if (grantedForTest.remove(productId)) {
                OwnedPurchase owned = new OwnedPurchase(details.getProductType(), newPurchaseJson(productId));
                ownedPurchases.add(owned);
                issuedPurchases.put(owned.json.optString("purchaseToken"), productId);
                purchases = new ArrayList<>();
                purchases.add(owned.toPurchase());
                outcome = result(OK, "");
            } else {
                outcome = result(ERROR, "The payment was declined: no payment can be made here.");
            }
        }
        // The outcome reaches the listener before the OK below is returned; with Play the OK comes
        // first and the outcome comes after the user ends the flow.
        purchasesUpdatedListener.onPurchasesUpdated(outcome, purchases);
        return result(OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (OwnedPurchase owned : ownedPurchases) {
                if (owned.productType.equals(params.getProductType())) {
                    purchases.add(owned.toPurchase());
                }
            }
        }
        listener.onQueryPurchasesResponse(result(OK, ""), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        BillingResult outcome;
        synchronized (ownedPurchases) {
            OwnedPurchase owned = findOwnedByToken(params.getPurchaseToken());
            if (owned != null) {
                try {
                    owned.json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                outcome = result(OK, "");
            } else {
                outcome = result(ITEM_NOT_OWNED, "No purchase with this token is owned.");
            }
        }
        listener.onAcknowledgePurchaseResponse(outcome);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(disconnected(), params.getPurchaseToken());
            return;
        }
        BillingResult outcome;
        synchronized (ownedPurchases) {
            OwnedPurchase owned = findOwnedByToken(params.getPurchaseToken());
            if (owned != null) {
                ownedPurchases.remove(owned);
                outcome = result(OK, "");
            } else {
                outcome = result(ITEM_NOT_OWNED, "No purchase with this token is owned.");
            }
        }
        listener.onConsumeResponse(outcome, params.getPurchaseToken());
    }

    private JSONObject newPurchaseJson(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "TEST." + (++orderCount));
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 1);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("acknowledged", false);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What Play's servers tell a purchase verifier: the product id of the purchase issued with this
     * token, or null when none was. The game's cloud functions stand-in asks it.
     */
    public static String issuedProductId(String purchaseToken) {
        synchronized (ownedPurchases) {
            return issuedPurchases.get(purchaseToken);
        }
    }

    private static OwnedPurchase findOwnedByProduct(String productId) {
        for (OwnedPurchase owned : ownedPurchases) {
            JSONArray productIds = owned.json.optJSONArray("productIds");
            for (int i = 0; productIds != null && i < productIds.length(); i++) {
                if (productId.equals(productIds.optString(i))) {
                    return owned;
                }
            }
        }
        return null;
    }

    private static OwnedPurchase findOwnedByToken(String purchaseToken) {
        for (OwnedPurchase owned : ownedPurchases) {
            if (owned.json.optString("purchaseToken").equals(purchaseToken)) {
                return owned;
            }
        }
        return null;
    }

    private static final class OwnedPurchase {
        final String productType;
        final JSONObject json;

        OwnedPurchase(String productType, JSONObject json) {
            this.productType = productType;
            this.json = json;
        }

        /** The purchase as it stands now; the stand-in cannot sign it, so the signature is empty. */
        Purchase toPurchase() {
            try {
                return new Purchase(json.toString(), "");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }
}
