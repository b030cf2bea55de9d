/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the styles of a native dialog's buttons. */
package org.robovm.pods.dialog;

public enum DialogButtonStyle {
    /**
     * A button that chooses something.
     */
    Default,
    /**
     * The button that declines; on Android it is the dialog's negative button.
     */
    Cancel
}
