package com.jalbevio.wordsnack.ads;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.scene.dialogs.AdOptionsDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.robovm.pods.Callback1;
import org.robovm.pods.ads.Ad;
import org.robovm.pods.ads.AdListener;
import org.robovm.pods.ads.AdsManager;
import org.robovm.pods.ads.AdsNetwork;
import org.robovm.pods.ads.AppOpenAd;
import org.robovm.pods.ads.IncentivizedAd;
import org.robovm.pods.ads.InterstitialAd;
import org.robovm.pods.ads.Offerwall;

/**
 * The game's ads: the banner strip, interstitials between levels, the app open ad on resume, the
 * rewarded video and the offerwall of the free coins dialog, and the prompt to remove ads. The ads
 * come from RoboPods' AdsManager with the ad unit ids of app-config.json; the frequencies and
 * limits come from RemoteConfig. Ads are off once the account is premium.
 */
public class AdManager extends Manager {
    private static final String TAG = AdManager.class.getSimpleName();

    /**
     * The height of an AdMob banner, in density independent pixels.
     */
    private static final float BANNER_HEIGHT = 50;
    /**
     * The Tapjoy placement that holds the offerwall.
     */
    private static final String OFFERWALL_PLACEMENT = "Offerwall";

    /**
     * Created on first use by getInstance.
     */
    private static AdManager instance;

    private boolean isSetup;
    /**
     * Each network once; a network counts as soon as one of its ads is created, before any load.
     */
    private final Array<AdsNetwork> initializedNetworks = new Array<>();

    private float bannerHeight;
    private final Array<Callback1<Number>> bannerHeightChangeListeners = new Array<>();

    private final Array<LoadableAd<InterstitialAd>> interstitials = new Array<>();
    private LoadableAd<AppOpenAd> appOpenAd;
    private LoadableAd<IncentivizedAd> rewardedVideo;
    private LoadableAd<Offerwall> offerwall;

    /**
     * videoCompletion, videoShown and videoRewarded describe the showing in progress and are reset
     * by showRewardedVideo.
     */
    private Callback1<Boolean> videoCompletion;
    private boolean videoShown;
    private boolean videoRewarded;
    private Callback1<Boolean> offerwallCompletion;
    private boolean offerwallShown;

    /**
     * When the game was last paused, to tell on resume how long it was away.
     */
    private long pauseTime;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * The day number in the device's time zone, so the daily video count starts again at local
     * midnight.
     */
    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset at this instant, daylight saving included, is added before cutting to
        // whole days: at 23:30 UTC in a zone two hours ahead the day is already the next one.
        return TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
    }

    /**
     * Creates the ads of the networks that app-config.json gives ids for. A network counts as
     * initialized once one of its ads exists on this platform. Interstitials and the app open ad
     * are only made while ads are on; the rewarded video and the offerwall earn coins, so they are
     * made for every player. Runs once; later calls (a new consent status) change nothing.
     */
    public void setup() {
        // Set before any ad is made, so a call that fails partway is not run again.
        if (isSetup) {
            return;
        }
        isSetup = true;

        AdsManager adsManager = AdsManager.getInstance();
        AppConfig.AdMobConfig admob = AppConfig.getInstance().getAdmobConfig();
        if (admob != null) {
            // Checked only here; showInterstitial and resume check areAdsOn again, so ads made for
            // a player who later turns premium are never shown.
            if (areAdsOn()) {
                // Order matters: showInterstitial shows the first ready one, so the static ad is
                // preferred over the video ad.
                addInterstitial(adsManager, admob.getStaticAdUnitId());
                addInterstitial(adsManager, admob.getVideoAdUnitId());
                if (admob.getAppOpenAdUnitId() != null) {
                    AppOpenAd ad = adsManager.createAppOpenAd(AdsNetwork.AdMob, admob.getAppOpenAdUnitId());
                    if (ad != null) {
                        appOpenAd = new LoadableAd<>(ad);
                    }
                }
            }
            if (admob.getRewardedAdUnitId() != null) {
                IncentivizedAd ad = adsManager.createIncentivizedAd(AdsNetwork.AdMob, admob.getRewardedAdUnitId());
                if (ad != null) {
                    rewardedVideo = new RewardedVideo(ad);
                }
            }
        }

        AppConfig.SingleKeyConfig tapjoy = AppConfig.getInstance().getTapjoyConfig();
        if (tapjoy != null) {
            // Any platform other than Android uses the iOS key.
            String key = Gdx.app.getType() == ApplicationType.Android ? tapjoy.android.key : tapjoy.ios.key;
            if (key != null) {
                Offerwall ad = adsManager.createOfferwall(AdsNetwork.Tapjoy, OFFERWALL_PLACEMENT);
                if (ad != null) {
                    offerwall = new OfferwallAd(ad);
                }
            }
        }

        // Loads start only after every ad is created, so the network list is complete for the log
        // and the banner height.
        for (LoadableAd<InterstitialAd> interstitial : interstitials) {
            interstitial.load();
        }
        if (appOpenAd != null) {
            appOpenAd.load();
        }
        if (rewardedVideo != null) {
            rewardedVideo.load();
        }
        if (offerwall != null) {
            offerwall.load();
            // coins of offers completed since the last run
            offerwall.ad.requestRewards();
        }

        Debug.log(TAG, "Ads set up, networks: " + initializedNetworks);
        // Needs AdMob in the network list, so it comes after the ads are created; listeners
        // registered earlier are told of the new height.
        updateBannerHeight();
    }

    private void addInterstitial(AdsManager adsManager, String adUnitId) {
        if (adUnitId != null) {
            InterstitialAd ad = adsManager.createInterstitialAd(AdsNetwork.AdMob, adUnitId);
            if (ad != null) {
                interstitials.add(new InterstitialAdSlot(ad));
            }
        }
    }

    private void networkInitialized(AdsNetwork network) {
        if (!initializedNetworks.contains(network, true)) {
            initializedNetworks.add(network);
        }
    }

    public boolean isNetworkInitialized(AdsNetwork network) {
        return initializedNetworks.contains(network, true);
    }

    /**
     * Ads are on until the account is premium (ads bought, restored, or given by a coupon).
     */
    public boolean areAdsOn() {
        return !AccountData.getInstance().isPremium();
    }

    /**
     * Makes the account premium: the banner strip collapses and no interstitial or app open ad is
     * shown any more. The rewarded video and the offerwall stay.
     */
    public void removeAds() {
        AccountData.getInstance().setPremium();
        // The height drops to 0 and the listeners are told, unless it was 0 already.
        updateBannerHeight();
    }

    /**
     * The banner height in pixels, or 0 while no banner is shown (ads off, or AdMob not
     * initialized).
     */
    public float getBannerHeight() {
        return bannerHeight;
    }

    public void registerBannerHeightChangeListener(Callback1<Number> listener) {
        bannerHeightChangeListeners.add(listener);
    }

    private void updateBannerHeight() {
        float height = 0;
        AppConfig.AdMobConfig admob = AppConfig.getInstance().getAdmobConfig();
        if (areAdsOn() && isNetworkInitialized(AdsNetwork.AdMob) && admob != null && admob.getBannerAdUnitId() != null) {
            // Converted to pixels: at density 2 the strip is 100 pixels high.
            height = BANNER_HEIGHT * Gdx.graphics.getDensity();
        }
        // Listeners hear only of a change.
        if (height != bannerHeight) {
            bannerHeight = height;
            for (Callback1<Number> listener : bannerHeightChangeListeners) {
                listener.invoke(height);
            }
        }
    }

    /**
     * The interstitial frequencies come in pairs of (first level, every how many levels), in
     * ascending order of level: with {7, 3, 15, 2, 20, 1} an interstitial follows levels 7, 10 and
     * 13, then 15, 17 and 19, then every level from 20. Below the first level there is none.
     */
    public boolean shouldShowInterstitial(int level) {
        if (!areAdsOn()) {
            return false;
        }
        int[] frequencies = RemoteConfig.getInstance().getInterstitialAdFrequencies();
        if (frequencies == null) {
            return false;
        }
        int firstLevel = 0;
        int frequency = 0;
        // The last pair whose first level is at most the level wins, so the pairs must be
        // ascending; a trailing odd entry is ignored. With the example, level 16 takes (15, 2) and
        // (16 - 15) % 2 is 1, so no interstitial follows it.
        for (int i = 0; i + 1 < frequencies.length; i += 2) {
            if (level >= frequencies[i]) {
                firstLevel = frequencies[i];
                frequency = frequencies[i + 1];
            }
        }
        // A level below every first level leaves frequency at 0, and a frequency of 0 or less
        // never shows one.
        return frequency > 0 && (level - firstLevel) % frequency == 0;
    }

    /**
     * Shows the first loaded interstitial, while ads are on. One that is not loaded is loaded for
     * the next time.
     */
    public void showInterstitial() {
        if (!areAdsOn()) {
            return;
        }
        // After showing, onHide loads the ad again.
        for (LoadableAd<InterstitialAd> interstitial : interstitials) {
            if (interstitial.ad.isReady()) {
                interstitial.ad.show();
                return;
            }
        }
        // Reached only when none is ready; load skips any ad that is loading or ready.
        for (LoadableAd<InterstitialAd> interstitial : interstitials) {
            interstitial.load();
        }
    }

    /**
     * The player is asked once, when the interstitials begin (the first level of the frequencies),
     * and only while ads are on.
     */
    public boolean shouldAskToRemoveAds(int level) {
        if (!areAdsOn() || Settings.getInstance().hasShowedAdOptionsDialog()) {
            return false;
        }
        int[] frequencies = RemoteConfig.getInstance().getInterstitialAdFrequencies();
        // Every level from the first frequency level on asks again until the dialog has marked
        // itself shown.
        return frequencies != null && frequencies.length > 0 && level >= frequencies[0];
    }

    /**
     * Opens the ad options: buy ad removal, or choose personalized or non-personalized ads. The
     * dialog marks itself as shown once the player has chosen.
     */
    public void askToRemoveAds() {
        DialogManager.getInstance().showDialog(AdOptionsDialog.class);
    }

    /**
     * False once today's videos reached RemoteConfig's daily maximum; a new day starts the count
     * again.
     */
    public boolean isVideoWaitingOver() {
        RewardStatus status = RewardStatus.getInstance();
        // A different day means today's count has not started, so the stored count is ignored.
        return status.getLastVideoWatchDay() != today()
                || status.getTodaysVideoWatches() < RemoteConfig.getInstance().getMaxVideoWatchesPerDay();
    }

    /**
     * Answers at once when the video is loaded; otherwise it is loaded and the answer comes when
     * the load ends.
     */
    public void isRewardedVideoAvailable(Callback1<Boolean> callback) {
        if (rewardedVideo == null) {
            callback.invoke(false);
        } else {
            rewardedVideo.isAvailable(callback);
        }
    }

    /**
     * Shows the rewarded video. A video watched to the end pays Earnable.Video once and counts
     * towards today's maximum. The callback is told after the video closes whether it was shown.
     */
    public void showRewardedVideo(Callback1<Boolean> callback) {
        // The daily limit is checked here as well, not only by callers. Unlike
        // isRewardedVideoAvailable, a null callback is accepted.
        if (rewardedVideo == null || !rewardedVideo.ad.isReady() || !isVideoWaitingOver()) {
            if (callback != null) callback.invoke(false);
            return;
        }
        // Set before show so this showing starts from clean flags; a callback still waiting from
        // an earlier showing is dropped.
        videoCompletion = callback;
        videoShown = false;
        videoRewarded = false;
        rewardedVideo.ad.show();
    }

    private void rewardVideo() {
        RewardStatus status = RewardStatus.getInstance();
        long today = today();
        // The first video of a new day starts the count at 1 instead of adding to the last day's.
        if (status.getLastVideoWatchDay() != today) {
            status.setLastVideoWatchDay(today);
            status.setTodaysVideoWatches(1);
        } else {
            status.setTodaysVideoWatches(status.getTodaysVideoWatches() + 1);
        }
        NotificationUtils.showCreditsNotification(Earnable.Video.earn());
        // the rewarded ad reports no revenue
        Events.watchedVideo(0);
    }

    private void videoCompleted() {
        // Cleared before the call, so a second hide or error report calls nobody, and a callback
        // that starts another video keeps that video's completion.
        Callback1<Boolean> completion = videoCompletion;
        videoCompletion = null;
        if (completion != null) {
            completion.invoke(videoShown);
        }
    }

    public void isOfferwallAvailable(Callback1<Boolean> callback) {
        if (offerwall == null) {
            callback.invoke(false);
        } else {
            offerwall.isAvailable(callback);
        }
    }

    /**
     * Shows the offerwall. The coins of completed offers are claimed when it closes (and on
     * resume); the callback is told after it closes whether it was shown.
     */
    public void showOfferwall(Callback1<Boolean> callback) {
        if (offerwall == null || !offerwall.ad.isReady()) {
            if (callback != null) callback.invoke(false);
            return;
        }
        offerwallCompletion = callback;
        offerwallShown = false;
        offerwall.ad.show();
    }

    private void offerwallCompleted() {
        Callback1<Boolean> completion = offerwallCompletion;
        offerwallCompletion = null;
        if (completion != null) {
            completion.invoke(offerwallShown);
        }
    }

    @Override
    public void pause() {
        pauseTime = System.currentTimeMillis();
    }

    /**
     * After a pause of at least RemoteConfig's resume ad pause time the app open ad is shown, while
     * ads are on. Coins of offers completed outside the game are claimed.
     */
    @Override
    public void resume() {
        // pauseTime is 0 when there was no pause since the last resume. The resume ad pause time
        // is in seconds: 30 needs 30000 ms away.
        if (pauseTime > 0 && appOpenAd != null && areAdsOn()
                && System.currentTimeMillis() - pauseTime >= RemoteConfig.getInstance().getResumeAdPauseTime() * 1000) {
            if (appOpenAd.ad.isReady()) {
                appOpenAd.ad.show();
            } else {
                // Not shown this time; loaded for a later resume.
                appOpenAd.load();
            }
        }
        // Cleared so a resume without a new pause never shows the ad.
        pauseTime = 0;

        if (offerwall != null) {
            offerwall.ad.requestRewards();
        }
    }

    /**
     * An ad with its load state. Availability requests made while it loads are answered when the
     * load ends. The network's callbacks may come on another thread, so the answers and the game's
     * reactions run on the render thread. A closed or failed ad is loaded again.
     */
    private class LoadableAd<T extends Ad> implements AdListener {
        final T ad;
        private boolean loading;
        private final Array<Callback1<Boolean>> availabilityCallbacks = new Array<>();

        LoadableAd(T ad) {
            this.ad = ad;
            ad.setListener(this);
            networkInitialized(ad.getNetwork());
        }

        void load() {
            // One request at a time, and none for an ad that is ready; loading is cleared by
            // onLoad or onLoadError.
            if (!loading && !ad.isReady()) {
                loading = true;
                ad.load();
            }
        }

        void isAvailable(Callback1<Boolean> callback) {
            if (ad.isReady()) {
                callback.invoke(true);
            } else {
                // While a load runs, the callback waits for that load's result instead of starting
                // another.
                availabilityCallbacks.add(callback);
                load();
            }
        }

        private void answerAvailability(final boolean available) {
            if (availabilityCallbacks.isEmpty()) {
                return;
            }
            // Copied and cleared first, so callbacks added after this result wait for the next
            // load and none is answered twice.
            final Array<Callback1<Boolean>> callbacks = new Array<>(availabilityCallbacks);
            availabilityCallbacks.clear();
            ThreadUtils.postRunnable(() -> {
                for (Callback1<Boolean> callback : callbacks) {
                    callback.invoke(available);
                }
            });
        }

        @Override
        public void onLoad(Ad ad) {
            loading = false;
            answerAvailability(true);
        }

        @Override
        public void onLoadError(Ad ad) {
            loading = false;
            Debug.err(TAG, "Failed to load " + ad.getNetwork() + " ad " + ad.getId());
            answerAvailability(false);
        }

        @Override
        public void onShow(Ad ad) {
        }

        @Override
        public void onShowError(Ad ad) {
            // Loads the ad again for the next showing, unless it is still ready.
            load();
        }

        @Override
        public void onClick(Ad ad) {
        }

        @Override
        public void onHide(Ad ad) {
            // Loads the ad again for the next showing, unless it is still ready.
            load();
        }
    }

    private class InterstitialAdSlot extends LoadableAd<InterstitialAd> {
        InterstitialAdSlot(InterstitialAd ad) {
            super(ad);
        }

        @Override
        public void onShow(Ad ad) {
            ThreadUtils.postRunnable(Events::showedInterstitial);
        }
    }

    private class RewardedVideo extends LoadableAd<IncentivizedAd> {
        RewardedVideo(IncentivizedAd ad) {
            super(ad);
            ad.setIncentivizedResultListener((incentivizedAd, rewarded) -> {
                // paid once per showing, however often the network reports the result
                if (rewarded && !videoRewarded) {
                    videoRewarded = true;
                    ThreadUtils.postRunnable(AdManager.this::rewardVideo);
                }
            });
        }

        @Override
        public void onShow(Ad ad) {
            videoShown = true;
        }

        @Override
        public void onShowError(Ad ad) {
            // The completion is posted before the reload starts and runs later on the render
            // thread, with videoShown as it is then.
            ThreadUtils.postRunnable(AdManager.this::videoCompleted);
            super.onShowError(ad);
        }

        @Override
        public void onHide(Ad ad) {
            ThreadUtils.postRunnable(AdManager.this::videoCompleted);
            super.onHide(ad);
        }
    }

    private class OfferwallAd extends LoadableAd<Offerwall> {
        OfferwallAd(Offerwall ad) {
            super(ad);
            // Each report credits its amount; the coins, the notification and the event all run on
            // the render thread.
            ad.setRewardListener((wall, amount) -> ThreadUtils.postRunnable(() -> {
                PlayerStatus.getInstance().addCredits(amount);
                NotificationUtils.showCreditsNotification(amount);
                Events.completedOffer(wall.getNetwork(), amount);
            }));
        }

        @Override
        public void onShow(Ad ad) {
            offerwallShown = true;
        }

        @Override
        public void onShowError(Ad ad) {
            ThreadUtils.postRunnable(AdManager.this::offerwallCompleted);
            super.onShowError(ad);
        }

        @Override
        public void onHide(Ad ad) {
            ThreadUtils.postRunnable(AdManager.this::offerwallCompleted);
            // Claims the coins of offers finished while the wall was open; they arrive through the
            // reward listener.
            this.ad.requestRewards();
            super.onHide(ad);
        }
    }
}
