/*
 * Acts as the game's screen while a transition plays: it draws both screens each frame and hands
 * the game over to the destination screen once the animation finishes. transition records the
 * pair, chooses the draw order, fires the hide and show hooks and the listeners, routes input to
 * the destination, and starts the animation with completion as its final step. setScreenHandler
 * must be called before any transition, and render needs a transition to have started.
 */
package com.jalbevio.commons.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;

public class Transitioner extends AbstractScreen {
    AbstractScreen from;
    AbstractScreen to;
    /**
     * drawSecond is rendered after drawFirst, so it appears on top.
     */
    AbstractScreen drawFirst;
    AbstractScreen drawSecond;
    private final Runnable completion;
    private Game screenHandler;
    private boolean transitioning;
    private float defaultDuration = 0.7f;
    private final Array<TransitionListener> listeners = new Array<>();

    public Transitioner() {
        // Runs as the last action of the animation. Game.setScreen then makes the destination the
        // active screen in place of this transitioner.
        completion = () -> {
            transitioning = false;
            from.didHide();
            to.didShow();
            screenHandler.setScreen(to);
        };
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    public void render(float delta) {
        drawFirst.render(delta);
        drawSecond.render(delta);
    }

    public void setDefaultDuration(float defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setScreenHandler(Game screenHandler) {
        this.screenHandler = screenHandler;
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition) {
        transition(from, to, transition, defaultDuration, false);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration) {
        transition(from, to, transition, duration, false);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, boolean reverse) {
        transition(from, to, transition, defaultDuration, reverse);
    }

    public void transition(AbstractScreen from, AbstractScreen to, Transition transition, float duration,
                           boolean reverse) {
        // A repeated request for the destination already being entered is ignored. Any other
        // request interrupts the running one by clearing the actions on both old roots.
        if (transitioning && this.to == to) return;

        if (this.from != null) this.from.stage.getRoot().clearActions();
        if (this.to != null) this.to.stage.getRoot().clearActions();

        this.from = from;
        this.to = to;
        if (transition.hasReversedDrawOrder()) {
            drawFirst = from;
            drawSecond = to;
        } else {
            drawFirst = to;
            drawSecond = from;
        }
        // A negative duration means the default, so -1 becomes 0.7 unless the default was changed.
        if (duration < 0) duration = defaultDuration;
        transitioning = true;
        from.willHide();
        screenHandler.setScreen(this);
        to.willShow();
        // The destination is sized to the window before it is drawn, because its stage may not
        // match the current window size.
        if (to.stage.getWidth() != Gdx.graphics.getWidth() || to.stage.getHeight() != Gdx.graphics.getHeight())
            to.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        for (TransitionListener listener : listeners)
            listener.onTransition(from, to, transition, duration, reverse);
        // Input reaches the destination screen from the start of the animation, and the Android
        // back key is caught rather than passed to the system.
        Gdx.input.setInputProcessor(to.input);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        transition.reset(from, to, reverse);
        transition.transition(from, to, duration, completion, reverse);
    }

    public void setupStage() {

    }

    public void resize(int width, int height) {

    }
}
