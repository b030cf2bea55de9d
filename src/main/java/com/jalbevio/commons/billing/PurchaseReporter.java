/*
 * Stores a completed purchase in the "purchases" collection for reporting, keyed from the buyer's
 * user id, with a server-side creation timestamp added; failures are only logged.
 */
package com.jalbevio.commons.billing;

import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreFieldValue;
import com.jalbevio.commons.util.Debug;

import java.util.Map;

public final class PurchaseReporter {
    private static final String TAG = PurchaseReporter.class.getSimpleName();

    public static void reportPurchase(Purchase purchase) {
        // A purchase without a user passes null here, so the key is derived without an id.
        String playerId = Firestore.getTimestampKey(purchase.user != null ? purchase.user.id : null);
        Map<String, Object> data = Firestore.convertDataToMap(purchase);
        data.put("createdAt", FirestoreFieldValue.serverTimestamp());
        Firestore.getDatabase().collection("purchases").document(playerId).set(data, e -> {
            if (e != null) {
                Debug.err(TAG, "Failed to report purchase: " + e);
            }
        });
    }
}
