/*
 * Base for incentivized ads: show runs showInternal only when isReady holds, otherwise it logs and
 * reports onShowError. A result listener can be stored for subclasses to notify.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

public abstract class IncentivizedAd extends Ad {
    IncentivizedAdResultListener incentiveListener;

    IncentivizedAd(AdsNetwork adsNetwork, String adUnitId) {
        super(adsNetwork, adUnitId);
    }

    abstract void showInternal();

    public void setIncentivizedResultListener(IncentivizedAdResultListener incentiveListener) {
        this.incentiveListener = incentiveListener;
    }

    public final void show() {
        if(isReady()) {
            showInternal();
        } else {
            Log.err("Incentivized ad is not ready yet!");
            if(this.listener != null) this.listener.onShowError(this);
        }
    }
}
