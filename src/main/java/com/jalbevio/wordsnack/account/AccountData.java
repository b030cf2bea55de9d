/*
 * Mirrors the player's credits, total earned credits, per-language levels and hint count as
 * account data, and merges account data that arrives at registration or from the server. init
 * seeds credits from PlayerStatus and subscribes to its credit and level changes; each change
 * updates a field here and calls store(). updateFromServer keeps the larger value for levels,
 * usedHints and earnedCredits. The lock guards the progress map, which both the listener and the
 * merge write.
 */
package com.jalbevio.wordsnack.account;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AccountDataComparison;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;

import java.util.HashMap;
import java.util.Map;

public class AccountData extends AbstractAccountData<AccountData> {
    @AccountDataComparison(AccountDataComparison.ComparisonType.NOT_EQUAL)
    int credits;
    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int earnedCredits;
    /**
     * Highest level per language; stays null until a level-progress change or a server merge
     * creates it.
     */
    Map<Language, Integer> progress;
    @AccountDataComparison(AccountDataComparison.ComparisonType.BIGGER)
    int usedHints;

    /**
     * Marked transient so it is left out when the object is serialized; only the progress map is
     * accessed under it.
     */
    private final transient Object lock = new Object();

    AccountData() {
    }

    public static AccountData getInstance() {
        return AbstractAccountData.getInstance();
    }

    private void updateCredits(int credits) {
        this.credits = credits;
        store();
    }

    /**
     * A null progress clears the map to empty; otherwise the level for that language is
     * overwritten, even if it is lower. store() is called outside the lock.
     */
    private void updateProgress(LevelProgress progress) {
        synchronized (lock) {
            if (progress == null) {
                this.progress = new HashMap<Language, Integer>();
                store();
                return;
            }
            if (this.progress == null) {
                this.progress = new HashMap<Language, Integer>();
            }
            this.progress.put(progress.language, progress.level());
        }
        store();
    }

    /**
     * Adds to the running total, e.g. 40 so far plus 5 gives 45.
     */
    public void earnedCredits(int earnedCredits) {
        this.earnedCredits += earnedCredits;
        store();
    }

    public Map<Language, Integer> getProgress() {
        return progress;
    }

    public int getUsedHints() {
        return usedHints;
    }

    @Override
    protected void init() {
        super.init();
        credits = PlayerStatus.getInstance().getAvailableCredits();
        PlayerStatus.getInstance().listenForCreditsAmountChanged(amount -> updateCredits(amount));
        PlayerStatus.getInstance().listenForLevelProgressChanged(progress -> updateProgress(progress));
    }

    public void useHint() {
        usedHints++;
        store();
    }

    @Override
    public AccountData newDataForRegistration() {
        AccountData data = super.newDataForRegistration();
        data.credits = PlayerStatus.getInstance().getAvailableCredits();
        return data;
    }

    @Override
    public void updateFromRegistration(AccountData data) {
        // With zero hints in the incoming data the larger credit count wins, e.g. local 30 and
        // incoming 50 gives 50. Otherwise incoming credits replace local ones and all free credits
        // are marked earned.
        if (data.usedHints == 0) {
            credits = PlayerStatus.getInstance().getAvailableCredits();
            if (data.credits > credits) {
                credits = data.credits;
            }
        } else {
            credits = data.credits;
            RewardStatus.getInstance().setAllFreeCreditsEarned();
        }
        // The chosen amount is pushed back into PlayerStatus before the base method runs.
        PlayerStatus.getInstance().setCredits(credits);
        if (data.premium) {
            AdManager.getInstance().removeAds();
        }

        super.updateFromRegistration(data);
    }

    @Override
    public void updateFromServer(AccountData data) {
        int newRandomSeed = data.randomSeed;
        // Only a positive seed that differs from the current one is taken, and taking it
        // reshuffles levels; zero or negative seeds are ignored.
        if (newRandomSeed > 0 && newRandomSeed != this.randomSeed) {
            this.randomSeed = newRandomSeed;
            LevelManager.getInstance().reshuffleLevels();
        }

        boolean statusUpdate = false;

        Map<Language, Integer> progress = data.progress;
        if (progress != null) {
            for (Map.Entry<Language, Integer> e : progress.entrySet()) {
                Language language = e.getKey();
                int newLevel = e.getValue();
                synchronized (lock) {
                    // Starting at -1 means a language missing locally is always recorded, even at
                    // level 0; e.g. local 12 and incoming 10 keeps 12.
                    int previousLevel = -1;
                    if (this.progress != null) {
                        if (this.progress.containsKey(language)) {
                            previousLevel = this.progress.get(language);
                        }
                    } else {
                        this.progress = new HashMap<Language, Integer>();
                    }
                    if (newLevel > previousLevel) {
                        this.progress.put(language, newLevel);
                    }
                }
                
                // PlayerStatus is raised on its own; if that language is the current one and the
                // game screen is active, the level is reloaded.
                LevelProgress levelProgress = PlayerStatus.getInstance().getLevelProgress(language);
                if (newLevel > levelProgress.level()) {
                    levelProgress.setLevel(newLevel);
                    statusUpdate = true;
                    if (language == Localization.getInstance().getLanguage() && ScreenManager.getInstance().getActiveScreen() instanceof GameScreen) {
                        ScreenManager.getInstance().getScreen(GameScreen.class).loadLevel(newLevel);
                    }
                }
            }
        }
        
        // PlayerStatus is stored once after all languages rather than once per change.
        if (statusUpdate) {
            PlayerStatus.getInstance().store();
        }

        // Hint count and earned credits also keep the larger value; credits themselves are not
        // merged here.
        final int newUsedHints = data.usedHints;
        if (newUsedHints > this.usedHints) {
            this.usedHints = newUsedHints;
        }
        
        int recordEarnedCredits = data.earnedCredits;
        if (recordEarnedCredits > earnedCredits) {
            earnedCredits = recordEarnedCredits;
        }

        super.updateFromServer(data);
    }

}
