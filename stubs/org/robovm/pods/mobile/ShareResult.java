/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the outcome of a share. */
package org.robovm.pods.mobile;

public enum ShareResult {
    Done, Cancelled, Failed
}
