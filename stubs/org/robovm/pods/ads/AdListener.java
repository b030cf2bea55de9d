/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the listener of an ad's load and show. */
package org.robovm.pods.ads;

/**
 * Told when an ad loads or fails to, and when it is shown, clicked and closed (hidden).
 */
public interface AdListener {
    void onLoad(Ad ad);

    void onLoadError(Ad ad);

    void onShow(Ad ad);

    void onShowError(Ad ad);

    void onClick(Ad ad);

    void onHide(Ad ad);
}
