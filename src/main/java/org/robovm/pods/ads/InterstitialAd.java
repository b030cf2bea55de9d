/*
 * Base for interstitial ads: show runs the network's showInternal only when isReady holds,
 * otherwise it logs and reports onShowError to any listener.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

public abstract class InterstitialAd extends Ad {
    InterstitialAd(AdsNetwork adsNetwork, String adUnitId) {
        super(adsNetwork, adUnitId);
    }

    abstract void showInternal();

    public final void show() {
        if(isReady()) {
            showInternal();
        } else {
            Log.err("Interstitial ad is not ready yet!");
            if(this.listener != null) this.listener.onShowError(this);
        }
    }
}
