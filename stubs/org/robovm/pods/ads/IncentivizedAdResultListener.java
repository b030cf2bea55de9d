/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the listener of a rewarded ad's result. */
package org.robovm.pods.ads;

public interface IncentivizedAdResultListener {
    /**
     * @param rewarded true when the user watched the ad far enough to earn its reward
     */
    void onResult(IncentivizedAd ad, boolean rewarded);
}
