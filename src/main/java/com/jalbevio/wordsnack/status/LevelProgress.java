/*
 * Holds the player's place in the level sequence for one language: the level number plus a copy of
 * that level's letters, stars and words, each word with a completion flag. startLevel copies level
 * data in and stores; completeWord marks words done; setLevel moves to another level, clears the
 * words and notifies PlayerStatus listeners. isLevelStarted compares the copy with current level
 * data to tell whether saved progress still fits the level.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.level.LevelManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LevelProgress {

    /**
     * Levels are numbered from 1.
     */
    private int level = 1;
    private String characters;
    private final List<WordStatus> words = new ArrayList<WordStatus>();
    private int stars;
    public Language language;

    private LevelProgress() {
    }

    private void reportLevelProgressChanged() {
        PlayerStatus.getInstance().reportLevelProgressChanged(this);
    }

    /**
     * Stores only when the flag actually changes.
     */
    public void completeWord(final WordStatus word) {
        if (!word.completed) {
            word.completed = true;
            store();
        }
    }

    /**
     * Matches case-insensitively and returns null when no word matches.
     */
    public WordStatus findWord(final String word) {
        for (WordStatus wordStatus : words) {
            if (wordStatus.word.equalsIgnoreCase(word)) {
                return wordStatus;
            }
        }
        return null;
    }

    public String getCharacters() {
        return characters;
    }

    public int getStars() {
        return stars;
    }

    /**
     * An index past the end is clamped to the last word. An empty list makes this throw, because
     * get(-1) is out of range.
     */
    public WordStatus getWordStatus(final int index) {
        return words.get(index < words.size() ? index : words.size() - 1);
    }

    public List<WordStatus> getWordStatuses() {
        return words;
    }

    /**
     * An empty word list counts as completed, including right after reset or setLevel.
     */
    public boolean isLevelCompleted() {
        for (final WordStatus word : words) {
            if (!word.completed) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the letters and stars match, the counts are equal and every level word has a
     * case-insensitive match among the statuses. Saved progress made from different level data
     * therefore reads as not started.
     */
    public boolean isLevelStarted() {
        final Level levelData = LevelManager.getInstance().getLevelData(level);
        if (StringUtils.equals(characters, levelData.getCharacters()) && stars == levelData.getStars()) {
            final String[] levelWords = levelData.getWords();
            if (words.size() == levelWords.length) {
                for (final String word : levelWords) {
                    boolean matched = false;
                    for (final WordStatus wordStatus : words) {
                        if (wordStatus.word.equalsIgnoreCase(word)) {
                            matched = true;
                            break;
                        }
                    }
                    if (!matched) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public int level() {
        return level;
    }

    /**
     * Clears only the words; the level, characters and stars stay as they were.
     */
    public void reset() {
        words.clear();
    }

    /**
     * The listener report also stores, through PlayerStatus.reportLevelProgressChanged.
     */
    public void setLevel(final int level) {
        this.level = level;
        reset();
        reportLevelProgressChanged();
    }

    public void startLevel(final int level) {
        startLevel(level, LevelManager.getInstance().getLevelData(level));
    }

    public void store() {
        PlayerStatus.getInstance().store();
    }

    /**
     * Replaces any earlier statuses with one uncompleted status per level word, then stores.
     */
    public void startLevel(int level, final Level levelData) {
        this.level = level;
        characters = levelData.getCharacters();
        stars = levelData.getStars();
        words.clear();
        for (final String word : levelData.getWords()) {
            words.add(new WordStatus(word));
        }
        store();
    }

    public LevelProgress(final Language language) {
        this.language = language;
    }
}
