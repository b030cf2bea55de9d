/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the AdMob interstitial. AdMob is a service that cannot be reached here, so the ad loads at once and, when shown, reports show and close as AdMob does. */
package org.robovm.pods.ads;

import org.robovm.pods.Log;

final class AndroidInterstitialAdAdMob extends InterstitialAd {
    private boolean loaded;

    AndroidInterstitialAdAdMob(String adUnitId) {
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
            Log.log("AdMob: interstitial %s loaded (personalized: %b)", id, settings.isPersonalizedAds());
        }
        loaded = true;
        if (listener != null) listener.onLoad(this);
    }

    @Override
    void showInternal() {
        // An interstitial is shown once; it has to be loaded again before the next show.
        loaded = false;
        if (listener != null) listener.onShow(this);
        // The close follows at once; AdMob waits for the user to dismiss it.
        if (listener != null) listener.onHide(this);
    }
}
