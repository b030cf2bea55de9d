package com.jalbevio.commons.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Singleton that controls the main {@link Batch} instance.
 *
 */
public final class AppBatch {
    /**
     * The current {@link Batch} instance.
     */
    private static Batch instance;

    /**
     * Private constructor to avoid instantiation.
     */
    private AppBatch() {

    }

    /**
     * Gets the {@link Batch} instance or creates it if it does not exist.
     *
     * @return The {@link Batch} current instance or a new one.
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
     * Sets a new {@link Batch} instance.
     *
     * @param instance The new {@link Batch} instance.
     */
    public static void setInstance(Batch instance) {
        AppBatch.instance = instance;
    }
}
