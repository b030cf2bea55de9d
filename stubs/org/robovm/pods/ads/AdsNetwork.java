/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the ad networks. */
package org.robovm.pods.ads;

public enum AdsNetwork {
    AdMob, Tapjoy
}
