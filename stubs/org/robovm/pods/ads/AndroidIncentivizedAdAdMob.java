/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the AdMob rewarded ad. AdMob is a service that cannot be reached here, so the ad loads at once and, when shown, reports show, reward and close as AdMob does for a video watched to the end. */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

final class AndroidIncentivizedAdAdMob extends IncentivizedAd {
    private boolean loaded;

    AndroidIncentivizedAdAdMob(String adUnitId) {
        super(AdsNetwork.AdMob, adUnitId);
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void load() {
        AdsManager.Settings settings = AdsManager.getInstance().getSettings();
        if (settings.isDebug()) {
            Log.log("AdMob: rewarded ad %s loaded (personalized: %b)", id, settings.isPersonalizedAds());
        }
        loaded = true;
        if (listener != null) listener.onLoad(this);
    }

    @Override
    void showInternal() {
        // A rewarded ad is shown once; it has to be loaded again before the next show. As with
        // AdMob, the reward arrives after the show and before the close.
        loaded = false;
        if (listener != null) listener.onShow(this);
        // Always rewarded here; with AdMob the reward comes only once the video earns it.
        if (incentiveListener != null) incentiveListener.onResult(this, true);
        if (listener != null) listener.onHide(this);
    }
}
