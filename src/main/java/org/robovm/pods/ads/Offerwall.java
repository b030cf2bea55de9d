/*
 * Base for offerwalls: show runs showInternal only once isReady holds, otherwise it logs and
 * reports onShowError. requestRewards requires a reward listener and then hands off to the
 * network's requestRewardsInternal.
 */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

public abstract class Offerwall extends Ad {
    OfferwallRewardListener rewardListener;

    Offerwall(AdsNetwork adsNetwork, String placementName) {
        super(adsNetwork, placementName);
    }

    abstract void showInternal();

    abstract void requestRewardsInternal();

    public void setRewardListener(OfferwallRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public final void requestRewards() {
        // Fails fast with IllegalStateException before any network call is made.
        if(this.rewardListener == null) {
            throw new IllegalStateException("Need to setup reward listener before requesting rewards!");
        }
        requestRewardsInternal();
    }


    public final void show() {
        if(isReady()) {
            showInternal();
        } else {
            Log.err("Offerwall is not ready yet!");
            if(this.listener != null) this.listener.onShowError(this);
        }
    }
}
