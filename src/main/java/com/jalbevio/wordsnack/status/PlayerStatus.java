/*
 * Persistent player state: credits, per-language level progress, used hints, extra words and
 * reward status. It is loaded once through StorageManager and saved with store() or storeNow().
 * Other status classes reach it through getInstance() and call its store() after their own
 * changes, so all of it is saved as one object. Once the current language's level number passes
 * the level count, getLevelProgress and completeLevel switch to a shared random-level progress.
 * Credit and level listeners live in transient arrays and are called in turn after each change.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.level.LevelManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;

public class PlayerStatus extends Storage<PlayerStatus> {

    private static final int START_CREDITS = 300;

    /**
     * Used for every language once all levels are completed; it is created on first need.
     */
    private LevelProgress randomLevelProgress;
    private static PlayerStatus instance;
    /**
     * Each listener gets the new credit total after every setCredits.
     */
    private final transient Array<Callback1<Integer>> creditsAmountChangedListeners = new Array<Callback1<Integer>>();
    private final transient Array<Callback1<LevelProgress>> levelProgressChangedListeners = new Array<Callback1<LevelProgress>>();

    private int credits = START_CREDITS;
    private final Map<Language,LevelProgress> levelProgress = new HashMap<Language, LevelProgress>();
    private final List<UsedHint> usedHints = new ArrayList<UsedHint>();
    private final ExtraWords extraWords = new ExtraWords();
    private final RewardStatus rewardStatus = new RewardStatus();

    private PlayerStatus() {
    }

    /**
     * MathUtils.random(int, int) is inclusive, so the level is drawn from 1 to levelCount-1, for
     * example 1..99 with 100 levels.
     */
    private void completeRandomLevel(final Language language) {
        if (randomLevelProgress == null) {
            randomLevelProgress = new LevelProgress(language);
        }

        final int level = MathUtils.random(1, LevelManager.getInstance().getLevelCount() - 1);
        randomLevelProgress.setLevel(level);

        store();
    }

    /**
     * Creates and registers the progress on first use, so later calls get the same object.
     */
    private LevelProgress findLevelProgress(final Language language) {
        LevelProgress progress = levelProgress.get(language);
        if (progress == null) {
            progress = new LevelProgress(language);
            levelProgress.put(language, progress);
        }
        return progress;
    }

    /**
     * Loaded from storage on the first call and cached in the static field.
     */
    public static PlayerStatus getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(PlayerStatus.class);
        }
        return instance;
    }

    private synchronized void reportCreditsChanged() {
        for (final Callback1<Integer> listener : creditsAmountChangedListeners) {
            listener.invoke(credits);
        }
    }

    /**
     * Example: 300 credits plus an amount of 25 sets 325 and notifies listeners.
     */
    public synchronized void addCredits(final int amount) {
        setCredits(credits + amount);
    }

    public void completeLevel() {
        completeLevel(getLevelProgress().level());
    }

    public LevelProgress createCustomLevelProgress() {
        return new LevelProgress(Localization.getInstance().getLanguage());
    }

    public synchronized int getAvailableCredits() {
        return credits;
    }

    public ExtraWords getExtraWords() {
        return extraWords;
    }

    public LevelProgress getLevelProgress() {
        return getLevelProgress(Localization.getInstance().getLanguage());
    }

    protected RewardStatus getRewardStatus() {
        return rewardStatus;
    }

    public UsedHint getUsedHint(final int level) {
        return getUsedHint(Localization.getInstance().getLanguage(), level);
    }

    /**
     * Completing the last level stores level+1, so with 100 levels the stored level becomes 101
     * and this returns true.
     */
    public boolean hasCompletedAllLevels() {
        return findLevelProgress(Localization.getInstance().getLanguage()).level() > LevelManager.getInstance().getLevelCount();
    }

    public void listenForCreditsAmountChanged(final Callback1<Integer> listener) {
        creditsAmountChangedListeners.add(listener);
    }

    public void listenForLevelProgressChanged(final Callback1<LevelProgress> listener) {
        levelProgressChangedListeners.add(listener);
    }

    /**
     * Stores first, then calls each listener in turn; reset passes null.
     */
    protected void reportLevelProgressChanged(final LevelProgress levelProgress) {
        store();

        for (final Callback1<LevelProgress> listener : levelProgressChangedListeners) {
            listener.invoke(levelProgress);
        }
    }

    /**
     * Clears level progress, the random progress and rewards, but keeps credits, used hints and
     * extra words. A new random seed and a reshuffle change the level order, and the saved data is
     * then sent to the account.
     */
    public void reset() {
        levelProgress.clear();
        randomLevelProgress = null;
        rewardStatus.reset();
        AccountData.getInstance().generateRandomSeed();
        LevelManager.getInstance().reshuffleLevels();
        store();
        AccountManager.getInstance().saveData(true);
        reportLevelProgressChanged(null);
    }

    public synchronized void setCredits(final int credits) {
        this.credits = credits;
        storeNow();
        reportCreditsChanged();
    }

    /**
     * Returns false and changes nothing when the amount exceeds the balance. Example: with 300
     * credits, 350 fails and 120 leaves 180.
     */
    public synchronized boolean useCredits(final int amount) {
        final int credits = getAvailableCredits();
        if (amount <= credits) {
            setCredits(credits - amount);
            Events.spentCredits(amount);
            return true;
        }
        return false;
    }

    /**
     * Records the hint on the level's UsedHint, then charges the remote hint cost, then updates
     * account data and events.
     */
    public void useHint(final int level, final int wordIndex, final int wordCount) {
        final UsedHint hint = getUsedHint(level);
        hint.setWordCount(wordCount);
        hint.addHintForWord(wordIndex);
        useCredits(RemoteConfig.getInstance().getHintCost());
        AccountData.getInstance().useHint();
        Events.usedHint();
    }

    public void completeLevel(final int level) {
        completeLevel(Localization.getInstance().getLanguage(), level);
    }

    /**
     * hasCompletedAllLevels reads the current interface language, not this argument. Once it is
     * true, the shared random progress is returned for any language.
     */
    public LevelProgress getLevelProgress(final Language language) {
        if (hasCompletedAllLevels()) {
            if (randomLevelProgress == null) {
                randomLevelProgress = new LevelProgress(language);
            }
            return randomLevelProgress;
        } else {
            return findLevelProgress(language);
        }
    }

    /**
     * Searches linearly by language and level; if no record matches, it adds and stores a new one.
     */
    public UsedHint getUsedHint(final Language language, final int level) {
        for (final UsedHint usedHint : usedHints) {
            if (usedHint.language == language && usedHint.level == level) {
                return usedHint;
            }
        }
        final UsedHint newUsedHint = new UsedHint(language, level);
        usedHints.add(newUsedHint);
        store();
        return newUsedHint;
    }

    /**
     * Moves on only when the finished level is at or past the stored one, so replaying an earlier
     * level changes nothing. Example: with 5 stored, completing 3 leaves 5 and completing 5 sets
     * 6.
     */
    public void completeLevel(final Language language, final int level) {
        if (hasCompletedAllLevels()) {
            completeRandomLevel(language);
        } else {
            final LevelProgress progress = getLevelProgress(language);
            if (progress.level() <= level) {
                progress.setLevel(level + 1);
            }
            final LevelTracker levelTracker = Settings.getInstance().getLevelTracker();
            if (levelTracker != null) {
                Events.levelEnded(levelTracker);
            }
        }
    }
}
