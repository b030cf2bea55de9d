/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the listener of a store's setup. */
package org.robovm.pods.billing;

public interface StoreSetupListener {
    void onSuccess();

    void onError(BillingError error);
}
