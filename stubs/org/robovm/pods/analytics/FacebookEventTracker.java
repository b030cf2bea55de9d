/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the Facebook app events tracker (AndroidFacebookEventTracker on Android). */
package org.robovm.pods.analytics;

public class FacebookEventTracker extends PlatformEventTracker {
    public FacebookEventTracker() {
    }
}
