/*
 * Static facade that turns game actions into analytics events, pairing a fixed event ID string
 * with a small event object and handing both to EventManager through logEvent. Level start, level
 * end and hint events are dropped once the player has completed every level, so those stats
 * reflect only play through unfinished content. A completed purchase saves the account data before
 * its event is logged. Two helpers expose the current language and current level number for event
 * objects to read.
 */
package com.jalbevio.wordsnack.events;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;

import org.robovm.pods.ads.AdsNetwork;
import org.robovm.pods.billing.Transaction;
import org.robovm.pods.mobile.SocialNetwork;

public final class Events {

    public static void adOptionSelected(ConsentStatus status) {
        logEvent("Ad Option Selected", new AdOptionSelectedEvent(status));
    }

    public static void adOptionShown() {
        logEvent("Ad Option Shown", new AdOptionShownEvent());
    }

    public static void bonusCollected(int creditsReward) {
        logEvent("Bonus Collect", new BonusCollectEvent(creditsReward));
    }

    public static void completedOffer(AdsNetwork network, double revenue) {
        logEvent("Offer Rewarded", new OfferwallEvent(network, revenue));
    }

    public static void crossPromo(String game, String country, int credits) {
        logEvent("Cross Promo", new CrossPromoEvent(game, country, credits));
    }

    /**
     * Protected, so event classes in this package can read the language currently set in
     * Localization.
     */
    protected static Language getLanguageForEvents() {
        return Localization.getInstance().getLanguage();
    }

    /**
     * Converts the current level progress to text, for example level 12 becomes "12".
     */
    public static String getLevelNameForEvents() {
        return String.valueOf(PlayerStatus.getInstance().getLevelProgress().level());
    }

    public static void invite(SocialNetwork network, int totalInvites, int creditsReward) {
        logEvent("Invite", new InviteEvent(network, totalInvites, creditsReward));
    }

    /**
     * No event is logged once hasCompletedAllLevels is true.
     */
    public static void levelEnded(LevelTracker tracker) {
        if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
            logEvent("Level End", new LevelEndEvent(tracker));
        }
    }

    public static void levelStarted(int level) {
        if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
            logEvent("Level Start", new LevelStartEvent(level));
        }
    }

    public static void likedFacebookFanpage() {
        logEvent("Like Fanpage", new LikeFacebookFanpageEvent());
    }

    /**
     * Single funnel for every public method here, so all events go to the same EventManager
     * instance.
     */
    private static void logEvent(String eventId, Object event) {
        EventManager.getInstance().logEvent(eventId, event);
    }

    public static void purchaseCompleted(Transaction transaction) {
        // Account data is saved first so the purchase's effects are persisted even before the
        // analytics call.
        AccountManager.getInstance().saveData();
        logEvent("Purchase", new PurchaseEvent(transaction));
    }

    public static void ratedApp(boolean isRate) {
        logEvent("Rating", new RateAppEvent(isRate));
    }

    public static void shared(SocialNetwork network, String content) {
        logEvent("Share", new ShareEvent(network, content));
    }

    public static void showedInterstitial() {
        logEvent("Showed Interstitial", new InterstitialEvent());
    }

    public static void signUp(SocialNetwork network) {
        logEvent("Sign Up", new SignUpEvent(network));
    }

    public static void spentCredits(int nrOfCredits) {
        logEvent("Spent Credits", new SpentCreditsEvent(nrOfCredits));
    }

    /**
     * Hints are not counted after all levels are completed, matching the level start and end
     * events.
     */
    public static void usedHint() {
        if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
            logEvent("Used Hint", new UsedHintEvent());
        }
    }

    public static void watchedVideo(double revenue) {
        logEvent("Watched Video", new VideoEvent(revenue));
    }
}
