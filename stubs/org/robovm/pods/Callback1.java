/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a one-argument callback. */
package org.robovm.pods;

/**
 * A callback that receives one value.
 */
public interface Callback1<T> {
    void invoke(T arg);
}
