/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: objects that work on an Android Activity. */
package org.robovm.pods.android;

import android.app.Activity;

/**
 * Something that needs an Activity, for example to show UI or to reach a Context.
 */
public interface ActivityConfigurable {
    void setActivity(Activity activity);
}
