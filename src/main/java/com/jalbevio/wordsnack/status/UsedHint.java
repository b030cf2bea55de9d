package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;

import java.util.Arrays;

/**
 * Hints used in one level of one language, counted per word of that level.
 */
public class UsedHint {

    public Language language;
    public int level;
    /**
     * Empty until setWordCount, so every hint is ignored before then.
     */
    private int[] hints = new int[0];

    public UsedHint(final Language language, final int level) {
        this.language = language;
        this.level = level;
    }

    /**
     * An index outside the word count set with setWordCount is not counted.
     */
    public void addHintForWord(final int wordIndex) {
        // Each counted hint is stored at once.
        if (wordIndex >= 0 && wordIndex < hints.length) {
            hints[wordIndex]++;
            PlayerStatus.getInstance().store();
        }
    }

    /**
     * Counts already made for the first words are kept when the word count changes.
     */
    public void setWordCount(final int wordCount) {
        if (hints.length != wordCount) {
            // Shrinking drops the later counts and growing adds zeros: [2,0,1] set to 2 gives
            // [2,0], set to 4 gives [2,0,1,0].
            hints = Arrays.copyOf(hints, wordCount);
        }
    }
}
