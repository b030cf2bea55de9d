/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a listener for the launch activity's lifecycle. */
package org.robovm.pods.android;

import android.content.Intent;

/**
 * Receives the launch activity's lifecycle calls forwarded by {@link AndroidConfig}. Every method
 * does nothing until overridden.
 */
public class ActivityLifecycleListenerAdapter {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
