package com.jalbevio.commons.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Singleton that controls the main {@link b} instance.
 *
 */
public final class AppBatch {
    /**
     * The current {@link b} instance.
     */
    private static Batch instance;

    /**
     * Private constructor to avoid instantiation.
     */
    private AppBatch() {

    }

    /**
     * Gets the {@link b} instance or creates it if it does not exist.
     *
     * @return The {@link b} current instance or a new one.
     */
    public static Batch getInstance() {
        // Created lazily on first use, so the first caller decides when the batch is built; a null
        // passed to setInstance makes the next call build a fresh one.
        if (instance == null) {
            instance = new SpriteBatch();
        }
        return instance;
    }

    /**
     * Sets a new {@link b} instance.
     *
     * @param instance The new {@link b} instance.
     */
    public static void setInstance(Batch instance) {
        AppBatch.instance = instance;
    }
}
