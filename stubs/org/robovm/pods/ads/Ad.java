/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the base class of all ads. */
package org.robovm.pods.ads;

/**
 * An ad of one network with its ad unit or placement id. The listener is optional and may be
 * changed at any time.
 */
public abstract class Ad {
    final AdsNetwork network;
    final String id;
    AdListener listener;

    Ad(AdsNetwork network, String id) {
        this.network = network;
        this.id = id;
    }

    public AdsNetwork getNetwork() {
        return network;
    }

    public String getId() {
        return id;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract boolean isReady();

    public abstract void load();
}
