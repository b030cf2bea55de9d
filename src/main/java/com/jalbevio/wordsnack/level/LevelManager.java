/*
 * Loads level sets per language and maps the level numbers the player sees onto a seeded shuffle
 * of the stored levels. Each language's set is read from an internal file once and cached, and a
 * language change swaps the active set. The shuffle comes from the account's random seed: levels 0
 * to 20 stay in place, while 21 to 100 and each later block of a hundred up to 1000 are permuted
 * within themselves. Shuffled slots pointing past the active set's level count are skipped when
 * looking levels up, and that skip count is cached for the last level asked for.
 */
package com.jalbevio.wordsnack.level;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.IntIntMap;

import java.util.Random;

public class LevelManager implements Localizable {
    private static LevelManager instance;
    private LevelSet activeLevelSet;
    private final ObjectMap<Language, LevelSet> loadedLevelSets = new ObjectMap<>();
    /**
     * The level for which ignoredLevels was last computed; -1 forces a fresh count on the next
     * lookup.
     */
    private int lastCheckedIgnoredLevelsLevel;
    private int ignoredLevels;
    /**
     * Display slot to original level number; keys missing from the map are read back as themselves
     * through the default in get.
     */
    private final IntIntMap shuffledLevels = new IntIntMap();

    private LevelManager() {
        // A seed is created only for an unregistered account that has none yet, so the same
        // account always gets the same level order.
        if (AccountData.getInstance().getRandomSeed() <= 0 && !AccountManager.getInstance().isRegistered()) {
            AccountData.getInstance().generateRandomSeed();
        }
        reshuffleLevels();
    }

    /**
     * Fills shuffledLevels for firstLevelNr..lastLevelNr inclusive with a permutation of that same
     * range; 21..100 gives count 80.
     */
    private void addRandomLevels(int firstLevelNr, int lastLevelNr, Random random) {
        int count = (lastLevelNr - firstLevelNr) + 1;
        // Fisher-Yates shuffle of the level numbers in the range
        int[] levelNrs = new int[count];
        int i;
        for (i = count - 1; i >= 0; i--) {
            levelNrs[i] = firstLevelNr + i;
        }
        for (i = count - 1; i >= 0; i--) {
            // Picks a swap index in 0..i, so every position can stay in place or trade with any
            // earlier one.
            int randomNr = random.nextInt(i + 1);
            int temp = levelNrs[i];
            levelNrs[i] = levelNrs[randomNr];
            levelNrs[randomNr] = temp;
        }
        for (i = count - 1; i >= 0; i--) {
            shuffledLevels.put(firstLevelNr + i, levelNrs[i]);
        }
    }

    private LevelSet getActiveLevelSet() {
        if (activeLevelSet == null) {
            loadLevelSet(Localization.getInstance().getLanguage());
        }
        return activeLevelSet;
    }

    public static LevelManager getInstance() {
        if (instance == null) {
            instance = new LevelManager();
        }
        return instance;
    }

    private void loadLevelSet(Language language) {
        // Cleared because the skipped-slot count depends on the active set's level count.
        lastCheckedIgnoredLevelsLevel = -1;
        if (loadedLevelSets.containsKey(language)) {
            activeLevelSet = loadedLevelSets.get(language);
            return;
        }
        // For example, a language with code "en" reads levels/en.levels from the internal assets.
        String levelFileName = String.format("levels/%s.levels", language.getCode());
        FileHandle internalLevelFile = Gdx.files.internal(levelFileName);
        if (internalLevelFile.exists()) {
            activeLevelSet = StorageManager.getInstance().get(LevelSet.class, internalLevelFile);
            activeLevelSet.updateLevelNrs();
            loadedLevelSets.put(language, activeLevelSet);
            return;
        }
        // A language with no level file is a hard failure, not a fallback to another set.
        throw new RuntimeException("LevelSet not found: " + levelFileName);
    }

    public int getLevelCount() {
        return getActiveLevelSet().getLevelCount();
    }

    public Level getLevelData(int levelNr) {
        // Legacy numbering reads levels directly; otherwise the shuffled mapping is applied first.
        if (!Settings.getInstance().isUsingLegacyLevelNrs()) {
            levelNr = getOriginalLevelNr(levelNr);
        }
        return getActiveLevelSet().getLevel(levelNr);
    }

    public int getOriginalLevelNr(int levelNr) {
        // Levels beyond the active set, and super users, bypass the shuffle entirely.
        if (levelNr >= getActiveLevelSet().getLevelCount() || Debug.isSuperUser()) {
            return levelNr;
        }
        if (lastCheckedIgnoredLevelsLevel != levelNr) {
            lastCheckedIgnoredLevelsLevel = levelNr;
            findIgnoredLevels(levelNr);
        }
        // The slot is shifted past the skipped slots; for example one skipped slot makes level 30
        // read slot 31.
        return shuffledLevels.get((ignoredLevels + levelNr), levelNr);
    }

    /**
     * With 95 levels and slot 30 mapped to 98, the count becomes 1 at i = 30, which extends the
     * loop bound to 31 so slot 31 is also checked.
     */
    private void findIgnoredLevels(int levelNr) {
        ignoredLevels = 0;
        int levelCount = getActiveLevelSet().getLevelCount();
        if (levelNr < levelCount) {
            for (int i = 0; i <= ignoredLevels + levelNr; i++) {
                if (shuffledLevels.get(i, i) >= levelCount) {
                    ignoredLevels++;
                }
            }
        }
    }

    @Override
    public void onLanguageChanged(Language language) {
        loadLevelSet(language);
    }

    public void reshuffleLevels() {
        shuffledLevels.clear();
        lastCheckedIgnoredLevelsLevel = -1;
        long randomSeed = AccountData.getInstance().getRandomSeed();
        // Without a seed the map stays empty, so every level maps to itself.
        if (randomSeed <= 0) {
            return;
        }
        RandomXS128 random = new RandomXS128(randomSeed);
        int i;
        // Levels 0 to 20 keep their numbers; for example, a slot of 15 always gives level 15.
        for (i = 0; i <= 20; i++) {
            shuffledLevels.put(i, i);
        }
        addRandomLevels(21, 100, random);
        // Shuffles 101..200 through 901..1000, each block on its own, drawing from the same random
        // stream after the 21..100 block.
        for (i = 1; i < 10; i++) {
            addRandomLevels((i * 100) + 1, (i + 1) * 100, random);
        }
    }
}
