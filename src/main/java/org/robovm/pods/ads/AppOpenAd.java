/*
 * Base for app open ads: show calls the network's showInternal only when isReady is true,
 * otherwise it logs an error and reports onShowError to any listener.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

public abstract class AppOpenAd extends Ad {
    AppOpenAd(AdsNetwork adsNetwork, String adUnitId) {
        super(adsNetwork, adUnitId);
    }

    abstract void showInternal();

    public final void show() {
        if(isReady()) {
            showInternal();
        } else {
            Log.err("App open ad is not ready yet!");
            if(this.listener != null) this.listener.onShowError(this);
        }
    }
}
