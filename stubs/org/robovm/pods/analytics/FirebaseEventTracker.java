/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the Firebase Analytics tracker (AndroidFirebaseEventTracker on Android). */
package org.robovm.pods.analytics;

public class FirebaseEventTracker extends PlatformEventTracker {
    public FirebaseEventTracker() {
    }
}
