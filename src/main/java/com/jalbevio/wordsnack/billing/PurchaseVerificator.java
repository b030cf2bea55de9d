/*
 * Sends a transaction to TransactionVerificator when RemoteConfig asks for verification; otherwise
 * reports it to the callback at once with true and no error.
 */
package com.jalbevio.wordsnack.billing;

import com.jalbevio.commons.billing.TransactionVerificator;
import com.jalbevio.wordsnack.RemoteConfig;

import org.robovm.pods.billing.Transaction;
import org.robovm.pods.billing.VerificationCallback;

public class PurchaseVerificator {
    
    public static void verifyTransaction(final Transaction transaction, final VerificationCallback callback) {
        if (RemoteConfig.getInstance().shouldVerifyTransactions()) {
            TransactionVerificator.verifyTransaction(transaction, callback);
        } else {
            callback.onResult(transaction, true, null);
        }
    }

}
