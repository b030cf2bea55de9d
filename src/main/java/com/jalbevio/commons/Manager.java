package com.jalbevio.commons;

/**
 * Lifecycle hooks that CommonsGame calls for each registered manager. A hook does nothing unless
 * overridden, and render runs only while a screen is set.
 */
public abstract class Manager {

    /**
     * Called when the application was created or re-created.
     */
    public void create() {

    }

    /**
     * Called when application ended.
     */
    public void dispose() {

    }

    /**
     * Called when application paused.
     */
    public void pause() {

    }

    /**
     * Called for rendering every game frame.
     *
     * @param deltaTime the delta time
     */
    public void render(float deltaTime) {

    }

    /**
     * Called when the game application is resized.
     *
     * @param width  the new screen width
     * @param height the new screen height
     */
    public void resize(int width, int height) {

    }

    /**
     * Called when the application was resumed.
     */
    public void resume() {

    }
}
