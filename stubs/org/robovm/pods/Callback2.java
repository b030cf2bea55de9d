/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a two-argument callback. */
package org.robovm.pods;

/**
 * A callback that receives two values.
 */
public interface Callback2<A, B> {
    void invoke(A arg1, B arg2);
}
