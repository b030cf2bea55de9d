/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the answer of a transaction verification. */
package org.robovm.pods.billing;

public interface VerificationCallback {
    /**
     * @param success true when the transaction was found valid
     * @param error   why the verification failed, or null
     */
    void onResult(Transaction transaction, boolean success, BillingError error);
}
