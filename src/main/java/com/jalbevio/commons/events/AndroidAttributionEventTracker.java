/*
 * Forwards in-app purchase events to an analytics SDK that is looked up by reflection at runtime,
 * so the build needs no compile-time dependency on it. Only events named "Purchase" (in any case)
 * are handled, and only while privacy consent is given. The product details, receipt and signature
 * all come from the Transaction stored under the "transaction" key of the extra map.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.privacy.PrivacyManager;

import java.lang.reflect.Method;
import java.util.Map;

import org.robovm.pods.Log;
import org.robovm.pods.analytics.EventTracking;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public final class AndroidAttributionEventTracker implements EventTracking {

    @Override
    public void trackEvent(String event, Map<String, ?> parameters, Map<String, ?> extra) {
        try {
            if(PrivacyManager.getInstance().hasConsent()){
                // Other event names have no effect here.
                if (event.equalsIgnoreCase("Purchase")) {
                    if(extra != null && extra.containsKey("transaction")){
                        Transaction transaction = (Transaction)extra.get("transaction");
                        if(transaction != null){
                            Product product = transaction.getProduct();
                            try {
                                // A missing class is swallowed below, so purchases simply go
                                // unreported when the SDK is absent.
                                Class<?> clazz = Class.forName("com.chartboost.sdk.Tracking.CBAnalytics");
                                Method method = clazz.getDeclaredMethod("trackInAppGooglePlayPurchaseEvent", String.class, String.class, String.class, String.class, String.class, String.class, String.class);
                                // The method is static, hence the null receiver; the price is
                                // passed as text.
                                method.invoke(null, product.getTitle(), product.getDescription(), String.valueOf(product.getPrice()), product.getCurrencyCode(), product.getIdentifier(), transaction.getReceipt(), transaction.getSignature());
                            } catch (ClassNotFoundException ignored) {
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }

                        }
                    } else {
                        // Reached when extra is null or has no "transaction" key; a key mapped to
                        // null is skipped silently above.
                        Log.err("Cannot track Android purchase attribution event without transaction!");
                    }
                }
            }
        } catch (Throwable t){
            // Also catches a ClassCastException if the "transaction" value is not a Transaction.
            t.printStackTrace();
        }
    }
}
