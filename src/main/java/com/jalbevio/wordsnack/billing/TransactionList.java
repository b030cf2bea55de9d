/*
 * Keeps a persisted list of store purchases whose verification is still pending and retries
 * verifying them about once a minute. Purchases enter through addUnverifiedTransaction, and
 * start() schedules the first pass of onVerify. Each pass sends every idle entry to the store's
 * verifyTransaction, and onVerify then schedules the next pass itself. A successful verification
 * rewards the purchase, removes the entry and may finish the transaction. Network-type failures
 * leave the entry for the next pass, other failures drop it with a warning, and entries older than
 * 72 hours are discarded.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.ProductType;
import org.robovm.pods.billing.Store;
import org.robovm.pods.billing.Transaction;

public class TransactionList extends Storage<TransactionList> {
    private static final String TAG = TransactionList.class.getSimpleName();
    /**
     * 72 * 60 * 60 * 1000 = 259,200,000 ms, the same figure onVerify compares creation times
     * against.
     */
    private static final long TRANSACTION_LIFETIME = (long) (72 * 60 * 60 * 1000); //72h
    private static final long VERIFY_INTERVAL = (long) (60 * 1000); //1m
    /**
     * Filled lazily by getInstance and then shared by every caller.
     */
    private static TransactionList instance;
    /**
     * All reads and changes synchronize on this list, and each change is followed by storeNow so
     * the stored copy matches.
     */
    private final List<UnverifiedTransaction> unverifiedTransactions = new ArrayList<UnverifiedTransaction>();

    private static class UnverifiedTransaction {
        Transaction transaction;
        long creationTime = System.currentTimeMillis();
        /**
         * Set while a verifyTransaction request is outstanding so later passes do not send a
         * second request for the same purchase; marked transient, so serializers that honor the
         * modifier leave it out.
         */
        transient boolean verifying;

        private UnverifiedTransaction() {
        }

        private UnverifiedTransaction(Transaction transaction) {
            this.transaction = transaction;
        }
    }

    /**
     * The first call loads the stored list through StorageManager, and later calls return that
     * same object.
     */
    public static TransactionList getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(TransactionList.class);
        }
        return instance;
    }

    private void onVerify() {
        synchronized (unverifiedTransactions) {
            // Without consent nothing is verified or expired, but the next pass is still scheduled
            // below.
            if (PrivacyManager.getInstance().hasConsent()) {
                final List<UnverifiedTransaction> transactionsToRemove = new ArrayList<UnverifiedTransaction>();
                int unverified = unverifiedTransactions.size();
                if (unverified > 0) {
                    Debug.log(TAG, "Trying to verify %d unverified transactions...", new Object[]{Integer.valueOf(unverified)});
                }
                Store store = ShopManager.getInstance().getStore();
                for (final UnverifiedTransaction unverifiedTransaction : unverifiedTransactions) {
                    // Entries with a request in flight are skipped, though they still take part in
                    // the age check further down.
                    if (!unverifiedTransaction.verifying) {
                        unverifiedTransaction.verifying = true;
                        // The callback may run after this pass has ended, so it takes the list
                        // lock again through removeUnverifiedTransaction.
                        store.verifyTransaction(unverifiedTransaction.transaction, (verifiedTransaction, success, error) -> {
                            if (success) {
                                ShopManager.getInstance().rewardPurchase(verifiedTransaction);
                                TransactionList.this.removeUnverifiedTransaction(unverifiedTransaction);
                                finishTransactionIfNecessary(verifiedTransaction);
                            } else if (error == null || error.getErrorType() == BillingError.ErrorType.NETWORK
                                    || error.getErrorType() == BillingError.ErrorType.PRODUCTS_NOT_REQUESTED
                                    || error.getErrorType() == BillingError.ErrorType.UNAVAILABLE
                                    || error.getErrorType() == BillingError.ErrorType.DISCONNECT) {
                                // A null error or a connection-type error only clears the flag, so
                                // the next pass, about a minute later, retries the same purchase.
                                unverifiedTransaction.verifying = false;
                            } else {
                                // Any other error drops the entry for good and shows a warning
                                // whose action composes a purchase-failed mail with the error.
                                removeUnverifiedTransaction(unverifiedTransaction);
                                NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.shop.purchase.error"), () -> ShopManager.writePurchaseFailedMail(verifiedTransaction, error), 7.0f);
                            }
                        });
                    }
                    // 259200000 ms is 72 hours; an entry created at time T is dropped on the first
                    // pass at or after T + 259200000, even if still verifying.
                    if (System.currentTimeMillis() >= unverifiedTransaction.creationTime + 259200000) {
                        transactionsToRemove.add(unverifiedTransaction);
                    }
                }
                // Expired entries are collected first and removed after the loop, because removing
                // from the list inside the for-each would break its iterator.
                if (transactionsToRemove.size() > 0) {
                    unverifiedTransactions.removeAll(transactionsToRemove);
                    storeNow();
                }
            }
            // 60000 ms is one minute; scheduling at the end of every pass keeps the retry loop
            // running for the app's lifetime.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    onVerify();
                }
            }, 60000);
        }
    }

    /**
     * Off Android every verified transaction is finished; on Android only consumables are, and
     * other product types are left unfinished.
     */
    private void finishTransactionIfNecessary(Transaction transaction) {
        Store store = ShopManager.getInstance().getStore();
        if (Gdx.app.getType() != Application.ApplicationType.Android || transaction.getProduct().getType() == ProductType.CONSUMABLE) {
            store.finishTransaction(transaction);
        }
    }

    private void removeUnverifiedTransaction(UnverifiedTransaction unverifiedTransaction) {
        synchronized (unverifiedTransactions) {
            unverifiedTransactions.remove(unverifiedTransaction);
            storeNow();
        }
    }

    /**
     * One call is enough, since each onVerify pass schedules its successor.
     */
    public static void start() {
        Debug.log(TAG, "Starting transaction verifying service with %d unverified transactions...", new Object[]{Integer.valueOf(getInstance().unverifiedTransactions.size())});
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                getInstance().onVerify();
            }
        }, 60000);
    }

    public void addUnverifiedTransaction(Transaction transaction) {
        synchronized (unverifiedTransactions) {
            for (UnverifiedTransaction unverifiedTransaction : unverifiedTransactions) {
                // A purchase counts as already queued when its identifier or the transaction
                // object itself matches; a duplicate returns without adding or storing.
                if ((!unverifiedTransaction.transaction.getIdentifier().equals(transaction.getIdentifier())) && (!unverifiedTransaction.transaction.equals(transaction))) {
                    continue;
                }
                return;
            }
            unverifiedTransactions.add(new UnverifiedTransaction(transaction));
            storeNow();
        }
    }
}
