package com.jalbevio.wordsnack.status;

/**
 * Progress of one word of the level: whether it was found, and how many of its letters were
 * revealed by hints. Stored with the LevelProgress that holds it.
 */
public class WordStatus {

    public String word;
    public boolean completed;
    public int hints;

    /**
     * A new word starts not found, with no hints.
     */
    public WordStatus(final String word) {
        this.word = word;
    }
}
