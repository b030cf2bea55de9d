package com.jalbevio.wordsnack.level;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels of one language, read with Gson from levels/<code>.levels. Level numbers start at 1:
 * level nr is the nr-th entry of the file.
 */
public class LevelSet {

    /**
     * Filled by Gson; the level numbers are only set once updateLevelNrs runs.
     */
    private final List<Level> levels = new ArrayList<Level>();

    /**
     * Throws for a number outside 1..getLevelCount(), as for any level of an empty set.
     */
    public Level getLevel(final int nr) {
        return levels.get(nr - 1);
    }

    public int getLevelCount() {
        return levels.size();
    }

    /**
     * Call after loading: the third entry gets nr 3.
     */
    public void updateLevelNrs() {
        for (int i = 0; i < levels.size(); i++) {
            levels.get(i).setNr(i + 1);
        }
    }
}
