/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the listener of offerwall rewards. */
package org.robovm.pods.ads;

public interface OfferwallRewardListener {
    /**
     * @param amount the currency the user earned in the offerwall, already claimed from the network
     */
    void onRewardReceived(Offerwall offerwall, int amount);
}
