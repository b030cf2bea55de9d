/*
 * Animations that move one screen out and another in, each acting only on the root actors of the
 * two screens' stages. A caller first calls reset to clear leftover actions and put both roots at
 * the origin, fully opaque, then calls transition to queue scene2d actions whose last step runs
 * onComplete. hasReversedDrawOrder tells the caller which screen to draw on top. Ready-made
 * instances cover an immediate swap, two fades, and four directions each of swipe and slide.
 */
package com.jalbevio.commons.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public abstract class Transition {
    /**
     * Runs onComplete at once, so the swap happens with no animation and the duration is ignored.
     */
    public static Transition none = new Transition() {
        protected void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                  Runnable onComplete, boolean reverse) {
            onComplete.run();
        }
    };
    public static Transition fade = new Transition() {
        protected void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                  Runnable onComplete, boolean reverse) {
            // The current screen is drawn over the new one by default, so fading it out exposes
            // the new screen. After onComplete the root colour is set back to white so the old
            // screen is opaque the next time it is shown.
            currentScreen.stage.addAction(Actions.sequence(Actions.fadeOut(duration),
                    Actions.run(onComplete), Actions.color(Color.WHITE)));
        }
    };
    public static Transition fadeReverse = new Transition() {
        protected void reset(AbstractScreen currentScreen, AbstractScreen newScreen, boolean reverse) {
            super.reset(currentScreen, newScreen, reverse);
            // The new screen starts fully transparent. This must come after super.reset, which
            // sets it to white.
            newScreen.stage.getRoot().setColor(1, 1, 1, 0);
        }

        protected void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                  Runnable onComplete, boolean reverse) {
            newScreen.stage.addAction(Actions.sequence(Actions.fadeIn(duration),
                    Actions.run(onComplete)));
        }

        // The new screen is drawn on top so that its fade-in covers the current one.
        protected boolean hasReversedDrawOrder() {
            return true;
        }
    };
    public static Transition swipeLeft = new Swipe(Direction.Left);
    public static Transition swipeRight = new Swipe(Direction.Right);
    public static Transition swipeUp = new Swipe(Direction.Up);
    public static Transition swipeDown = new Swipe(Direction.Down);
    public static Transition slideLeft = new Slide(Direction.Left);
    public static Transition slideRight = new Slide(Direction.Right);
    public static Transition slideUp = new Slide(Direction.Up);
    public static Transition slideDown = new Slide(Direction.Down);

    /**
     * Clears actions left by an interrupted transition and undoes any offset or fade on both
     * roots, so each animation starts from a known state. Stage.addAction adds to the root, so
     * this also cancels actions queued by transition.
     */
    protected void reset(AbstractScreen currentScreen, AbstractScreen newScreen, boolean reverse) {
        currentScreen.stage.getRoot().clearActions();
        currentScreen.stage.getRoot().setPosition(0, 0);
        currentScreen.stage.getRoot().setColor(Color.WHITE);
        newScreen.stage.getRoot().clearActions();
        newScreen.stage.getRoot().setPosition(0, 0);
        newScreen.stage.getRoot().setColor(Color.WHITE);
    }

    protected abstract void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                       Runnable onComplete, boolean reverse);

    /**
     * False means the new screen is drawn first and the current screen over it.
     */
    protected boolean hasReversedDrawOrder() {
        return false;
    }

    enum Direction {
        Left, Right, Up, Down
    }

    public static class Swipe extends Transition {
        Direction direction;

        Swipe(Direction direction) {
            this.direction = direction;
        }

        /**
         * Places the new screen one stage size off screen, on the side it enters from. With a
         * width of 800, Left puts it at x = 800 and Right at x = -800; reverse flips the sign, so
         * a reversed Left starts at -800.
         */
        protected void reset(AbstractScreen currentScreen, AbstractScreen newScreen, boolean reverse) {
            super.reset(currentScreen, newScreen, reverse);

            float newScreenX = 0, newScreenY = 0;
            switch (direction) {
                case Left:
                    newScreenX = newScreen.stage.getWidth();
                    break;
                case Right:
                    newScreenX = -newScreen.stage.getWidth();
                    break;
                case Up:
                    newScreenY = newScreen.stage.getHeight();
                    break;
                case Down:
                    newScreenY = -newScreen.stage.getHeight();
                    break;
            }
            if (reverse) {
                newScreenX = -newScreenX;
                newScreenY = -newScreenY;
            }
            newScreen.stage.getRoot().setPosition(newScreenX, newScreenY);
        }

        /**
         * Moves both roots with the same exp5 curve and duration, so they end together. The new
         * root returns to the origin and the current root moves one screen size the other way;
         * Left with width 800 sends it to -800, or +800 when reversed. Only the current screen's
         * sequence runs onComplete.
         */
        protected void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                  Runnable onComplete, boolean reverse) {
            newScreen.stage.addAction(Actions.sequence(Actions.moveTo(0, 0, duration, Interpolation.exp5)));

            float currentScreenX = 0, currentScreenY = 0;
            switch (direction) {
                case Left:
                    currentScreenX = -newScreen.stage.getWidth();
                    break;
                case Right:
                    currentScreenX = newScreen.stage.getWidth();
                    break;
                case Up:
                    currentScreenY = -newScreen.stage.getHeight();
                    break;
                case Down:
                    currentScreenY = newScreen.stage.getHeight();
                    break;
            }
            if (reverse) {
                currentScreenX = -currentScreenX;
                currentScreenY = -currentScreenY;
            }
            currentScreen.stage.addAction(Actions.sequence(Actions.moveTo(currentScreenX, currentScreenY, duration, Interpolation.exp5), Actions.run(onComplete)));
        }
    }

    public static class Slide extends Transition {
        Direction direction;

        Slide(Direction direction) {
            this.direction = direction;
        }

        /**
         * Leaves the new screen at the origin, under the current one, and moves only the current
         * root one stage size away to uncover it. Left with width 800 ends at x = -800, Up ends at
         * y = +height, and reverse flips the sign. onComplete runs after the move.
         */
        protected void transition(AbstractScreen currentScreen, AbstractScreen newScreen, float duration,
                                  Runnable onComplete, boolean reverse) {
            float currentScreenX = 0, currentScreenY = 0;
            switch (direction) {
                case Left:
                    currentScreenX = -currentScreen.stage.getWidth();
                    break;
                case Right:
                    currentScreenX = currentScreen.stage.getWidth();
                    break;
                case Up:
                    currentScreenY = currentScreen.stage.getHeight();
                    break;
                case Down:
                    currentScreenY = -currentScreen.stage.getHeight();
                    break;
            }
            if (reverse) {
                currentScreenX = -currentScreenX;
                currentScreenY = -currentScreenY;
            }
            currentScreen.stage.addAction(Actions.sequence(Actions.moveTo(currentScreenX, currentScreenY, duration, Interpolation.fade),
                    Actions.run(onComplete)));
        }
    }
}
