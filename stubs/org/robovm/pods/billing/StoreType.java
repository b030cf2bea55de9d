/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the app stores. */
package org.robovm.pods.billing;

public enum StoreType {
    ANDROID_GOOGLE_PLAY
}
