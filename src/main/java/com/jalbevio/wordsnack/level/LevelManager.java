package com.jalbevio.wordsnack.level;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.files.a;
import com.badlogic.gdx.i;
import com.badlogic.gdx.math.l;
import com.badlogic.gdx.utils.b0;
import com.badlogic.gdx.utils.p;

import java.util.Random;

/**
 * Maps shown level numbers to level-file numbers through a per-account seeded shuffle, and caches
 * level sets per language.
 */
public class LevelManager implements Localizable {
    private static LevelManager instance;
    private LevelSet activeLevelSet;
    private final b0<Language, LevelSet> loadedLevelSets = new b0();
    private int lastCheckedIgnoredLevelsLevel;
    private int ignoredLevels;
    private final p shuffledLevels = new p();

    private LevelManager() {
        // A seed of 0 or less means no shuffle; a new seed is generated only for unregistered
        // accounts.
        if (AccountData.getInstance().getRandomSeed() <= 0 && !AccountManager.getInstance().isRegistered()) {
            AccountData.getInstance().generateRandomSeed();
        }
        reshuffleLevels();
    }

    /**
     * Shuffles firstLevelNr..lastLevelNr inclusive and records shown number -> level number in
     * shuffledLevels.
     */
    private void addRandomLevels(int firstLevelNr, int lastLevelNr, Random random) {
        int count = (lastLevelNr - firstLevelNr) + 1;
        // Fisher-Yates shuffle of the level numbers in the range
        int[] fakeShuffledFakeLevelNrs = new int[count];
        int i;
        for (i = count - 1; i >= 0; i--) {
            fakeShuffledFakeLevelNrs[i] = firstLevelNr + i;
        }
        for (i = count - 1; i >= 0; i--) {
            int randomNr = random.nextInt(i + 1);
            int temp = fakeShuffledFakeLevelNrs[i];
            fakeShuffledFakeLevelNrs[i] = fakeShuffledFakeLevelNrs[randomNr];
            fakeShuffledFakeLevelNrs[randomNr] = temp;
        }
        for (i = count - 1; i >= 0; i--) {
            shuffledLevels.l(firstLevelNr + i, fakeShuffledFakeLevelNrs[i]);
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
        if (loadedLevelSets.h(language)) {
            activeLevelSet = loadedLevelSets.k(language);
            return;
        }
        String levelFileName = String.format("levels/%s.levels", new Object[]{language.getCode()});
        a internalLevelFile = i.files.internal(levelFileName);
        if (internalLevelFile.exists()) {
            activeLevelSet = StorageManager.getInstance().get(LevelSet.class, internalLevelFile);
            activeLevelSet.updateLevelNrs();
            loadedLevelSets.q(language, activeLevelSet);
            return;
        }
        // A missing level file for the language is fatal, not a fallback.
        throw new RuntimeException("LevelSet not found: " + levelFileName);
    }

    public int getLevelCount() {
        return getActiveLevelSet().getLevelCount();
    }

    public Level getLevelData(int levelNr) {
        if (!Settings.getInstance().isUsingLegacyLevelNrs()) {
            levelNr = getOriginalLevelNr(levelNr);
        }
        return getActiveLevelSet().getLevel(levelNr);
    }

    public int getOriginalLevelNr(int levelNr) {
        // Levels at or past the loaded count, and super users, bypass the shuffle.
        if (levelNr >= getActiveLevelSet().getLevelCount() || Debug.isSuperUser()) {
            return levelNr;
        }
        // Cached per level number, as the scan rescans from 0 each time.
        if (lastCheckedIgnoredLevelsLevel != levelNr) {
            lastCheckedIgnoredLevelsLevel = levelNr;
            findIgnoredLevels(levelNr);
        }
        // Shifts past shuffled targets that don't exist in this level set; defaults to the
        // identity when unmapped.
        return shuffledLevels.i((ignoredLevels + levelNr), levelNr);
    }

    private void findIgnoredLevels(int levelNr) {
        ignoredLevels = 0;
        int levelCount = getActiveLevelSet().getLevelCount();
        if (levelNr < levelCount) {
            // The bound grows as ignoredLevels grows, so every skipped slot is replaced by one
            // more checked slot.
            for (int i = 0; i <= ignoredLevels + levelNr; i++) {
                if (shuffledLevels.i(i, i) >= levelCount) {
                    ignoredLevels++;
                }
            }
        }
    }

    @Override
    public void onLanguageChanged(Language language) {
        loadLevelSet(language);
    }

    /**
     * Levels 0-20 stay in order; 21-100 shuffle as one block, then 101-200 up to 901-1000 in
     * blocks of 100. Without a positive seed the map stays empty and lookups return the level
     * unchanged.
     */
    public void reshuffleLevels() {
        shuffledLevels.clear();
        long randomSeed = AccountData.getInstance().getRandomSeed();
        if (randomSeed <= 0) {
            return;
        }
        l random = new l(randomSeed);
        int i;
        for (i = 0; i <= 20; i++) {
            shuffledLevels.l(i, i);
        }
        addRandomLevels(21, 100, random);
        for (i = 1; i < 10; i++) {
            addRandomLevels((i * 100) + 1, (i + 1) * 100, random);
        }
    }
}
