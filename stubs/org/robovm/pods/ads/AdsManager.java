/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the ads entry point with its settings and the creation of ads per network. */
package org.robovm.pods.ads;

import org.robovm.pods.Platform;

/**
 * Holds the ad settings and creates the ads of a network. An ad of type {@code T} for network
 * {@code N} is the platform's class {@code org.robovm.pods.ads.<Prefix>TN}, for example
 * AndroidOfferwallTapjoy; where the platform has none, the create methods return null.
 * A created ad is loaded with {@link Ad#load()} and shown with its show().
 */
public final class AdsManager {
    private static AdsManager instance;

    private final Settings settings = new Settings();

    private AdsManager() {
    }

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public InterstitialAd createInterstitialAd(AdsNetwork network, String adUnitId) {
        return create(InterstitialAd.class, network, adUnitId);
    }

    public IncentivizedAd createIncentivizedAd(AdsNetwork network, String adUnitId) {
        return create(IncentivizedAd.class, network, adUnitId);
    }

    public AppOpenAd createAppOpenAd(AdsNetwork network, String adUnitId) {
        return create(AppOpenAd.class, network, adUnitId);
    }

    public Offerwall createOfferwall(AdsNetwork network, String placementName) {
        return create(Offerwall.class, network, placementName);
    }

    private static <T extends Ad> T create(Class<T> type, AdsNetwork network, String id) {
        Platform platform = Platform.getPlatform();
        String className = Ad.class.getPackage().getName() + "." + platform.getPrefix() + type.getSimpleName() + network.name();
        return platform.newInstance(className, type, id);
    }

    /**
     * Settings that every ad request reads.
     */
    public static final class Settings {
        private volatile boolean personalizedAds;
        private volatile boolean debug;

        Settings() {
        }

        /**
         * False until the user's consent allows personalised ads.
         */
        public boolean isPersonalizedAds() {
            return personalizedAds;
        }

        public void setPersonalizedAds(boolean personalizedAds) {
            this.personalizedAds = personalizedAds;
        }

        public boolean isDebug() {
            return debug;
        }

        /**
         * In debug mode the networks serve test ads and every ad request is logged.
         */
        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }
}
