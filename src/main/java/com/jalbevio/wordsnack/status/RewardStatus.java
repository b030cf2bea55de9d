/*
 * Persistent record of free-credit sources: the daily bonus, share times, daily video watches,
 * Facebook flags and the rate-app prompt count. It is owned by PlayerStatus and each setter saves
 * through it. remainingRateAppShows also serves as the rated flag: it counts down as prompts are
 * shown, and a negative value stops further prompts.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;

import org.robovm.pods.mobile.SocialNetwork;

public class RewardStatus {

    private long lastVideoWatchDay;
    private int todaysVideoWatches;
    private final RewardBonus bonus = new RewardBonus();
    private IncentiveShareTimes shareTimes = new IncentiveShareTimes();
    private boolean facebookFanPageLiked;
    private boolean facebookSignUpRewarded;
    /**
     * Counts down with each prompt shown; setAppRated sets it to -1.
     */
    private int remainingRateAppShows = 3;

    /**
     * Transient, so the 10-second throttle starts fresh with each new instance.
     */
    private transient long lastRateTime;

    public static RewardStatus getInstance() {
        return PlayerStatus.getInstance().getRewardStatus();
    }

    private void setShowedRateApp() {
        remainingRateAppShows--;
        store();
    }

    private void store() {
        PlayerStatus.getInstance().store();
    }

    public RewardBonus getBonus() {
        return bonus;
    }

    public long getLastVideoWatchDay() {
        return lastVideoWatchDay;
    }

    public IncentiveShareTimes getShareTimes() {
        return shareTimes;
    }

    public int getTodaysVideoWatches() {
        return todaysVideoWatches;
    }

    /**
     * Example: starting from 3, three prompts leave 0, which still allows one more; a fourth makes
     * it -1.
     */
    public boolean hasRatedApp() {
        return remainingRateAppShows < 0;
    }

    public boolean isFacebookFanPageLiked() {
        return facebookFanPageLiked;
    }

    public boolean isFacebookSignUpRewarded() {
        return facebookSignUpRewarded;
    }

    /**
     * bonus.reset() starts a new full wait rather than making the bonus ready.
     */
    protected void reset() {
        bonus.reset();
        shareTimes = new IncentiveShareTimes();
        facebookFanPageLiked = false;
        remainingRateAppShows = 3;
        todaysVideoWatches = 0;
        lastVideoWatchDay = 0;
    }

    /**
     * Marks every source as used: it stamps all share times now, restarts the bonus wait, sets the
     * rated and liked flags, and sets video watches to the daily maximum minus one.
     */
    public void setAllFreeCreditsEarned() {
        bonus.reset();
        for (final SocialNetwork network : SocialNetwork.values()) {
            shareTimes.share(network);
        }
        facebookFanPageLiked = true;
        remainingRateAppShows = -1;
        todaysVideoWatches = RemoteConfig.getInstance().getMaxVideoWatchesPerDay() - 1;
        facebookSignUpRewarded = true;
        store();
    }

    public void setAppRated() {
        remainingRateAppShows = -1;
        store();
    }

    public void setFacebookFanPageLiked() {
        facebookFanPageLiked = true;
        store();
    }

    public void setFacebookSignUpRewarded() {
        facebookSignUpRewarded = true;
        store();
    }

    public void setLastVideoWatchDay(final long lastVideoWatchDay) {
        this.lastVideoWatchDay = lastVideoWatchDay;
        store();
    }

    public void setTodaysVideoWatches(final int todaysVideoWatches) {
        this.todaysVideoWatches = todaysVideoWatches;
        store();
    }

    /**
     * Any call within 10 seconds of the last checked call returns false. Otherwise it returns true
     * on session 7 and on sessions 10 and up that end in 4 (14, 24, 34...), while prompts remain.
     */
    public boolean shouldShowRateApp(final int sessionCount) {
        if (lastRateTime < System.currentTimeMillis() - 10000) {
            lastRateTime = System.currentTimeMillis();
            return remainingRateAppShows >= 0 && (sessionCount == 7 || (sessionCount >= 10 && sessionCount % 10 == 4));
        }
        return false;
    }

    /**
     * Counts the prompt before showing the dialog.
     */
    public void showRateAppDialog(final boolean triedToRate) {
        setShowedRateApp();
        RateDialog.rateApp(triedToRate);
    }
}
