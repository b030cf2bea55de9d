/*
 * Shows the letters currently being formed as a floating bubble whose three-part background
 * stretches as letters are added or removed. addLetter() opens the bubble on the first letter;
 * hide() shakes or fades it away and clears it at the end. animateExtraWord() instead flies each
 * letter into the game screen's extra-words button and frees it there. Two flags coordinate these
 * paths: displaying tracks whether a word is in progress, and animatingExtraWord makes hide() a
 * no-op until the fly-out's closing callback runs. Letter labels go through a LabelDrawLayer owned
 * by this group.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Align;

public class WordDisplay extends BaseWidgetGroup {
    /**
     * Three-slice bubble: end caps keep their aspect ratio at the current height, and the centre
     * piece stretches between them.
     */
    private static class Background extends BaseWidget {
        private final Sprite[] sprites = new Sprite[3];
        private float leftWidth;
        private float rightWidth;
        private float minWidth;

        public Background() {
            sprites[0] = new Sprite(getRegion("current-letters-left"));
            sprites[1] = new Sprite(getRegion("current-letters-center"));
            sprites[2] = new Sprite(getRegion("current-letters-right"));
        }

        private void calculateWidths() {
            // Height 60 with a 30x60 left region gives leftWidth 30; a matching right cap makes
            // minWidth (30 + 30) * 1.1 = 66.
            leftWidth = getHeight() / sprites[0].getRegionHeight() * sprites[0].getRegionWidth();
            rightWidth = getHeight() / sprites[2].getRegionHeight() * sprites[2].getRegionWidth();
            minWidth = (leftWidth + rightWidth) * 1.1f;
        }

        private static TextureRegion getRegion(final String regionName) {
            return AppSkin.getInstance().getRegion(regionName);
        }

        @Override
        public void draw(final Batch batch, final float parentAlpha) {
            super.draw(batch, parentAlpha);
            if (getParent().isVisible()) {
                final float x = getX();
                final float y = getY();
                sprites[0].setBounds(x, y, leftWidth, getHeight());
                // The centre piece starts one unit inside the left cap and is two units wider, so
                // it overlaps both caps.
                sprites[1].setBounds(leftWidth + x - 1, y, getWidth() - leftWidth - rightWidth + 2,
                        getHeight());
                sprites[2].setBounds(x + getWidth() - rightWidth, y, rightWidth, getHeight());

                final float alpha = getAlpha() * parentAlpha;
                sprites[0].draw(batch, alpha);
                sprites[1].draw(batch, alpha);
                sprites[2].draw(batch, alpha);
            }
        }

        @Override
        public float getMinWidth() {
            // Widths are computed lazily when layout() has not run yet; at zero height the result
            // stays 0, so it is retried on the next call.
            if (minWidth == 0) {
                calculateWidths();
            }

            return minWidth;
        }

        @Override
        public void layout() {
            super.layout();
            calculateWidths();
        }
    }

    private final Array<Letter> letters = new Array<Letter>();
    private final Vector2 letterSize = new Vector2();

    private final Pool<Letter> letterPool;
    private final Background background;
    private final LabelDrawLayer labelDrawLayer;

    private boolean animatingExtraWord;
    private boolean displaying;

    public WordDisplay(final Pool<Letter> letterPool) {
        this.letterPool = letterPool;

        // Starts invisible and fully transparent; show() makes it visible and fades it in.
        setTouchable(Touchable.disabled);
        setAlpha(0.0f);
        setVisible(false);

        background = new Background();
        addActor(background);

        // Added after the background, so labels draw above it.
        labelDrawLayer = new LabelDrawLayer();
        addActor(labelDrawLayer);
    }

    private void calculateLetterSize() {
        final Drawable fixedRegion = Letter.getFixedDrawable();
        // Letters take 58% of the bubble height: height 100 and a 50x60 drawable give 58 by 48.3.
        letterSize.y = getHeight() * 0.58f;
        letterSize.x = letterSize.y / fixedRegion.getMinHeight() * fixedRegion.getMinWidth();
    }

    private float calculateWidth() {
        final float letterWidth = letterSize.x * letters.size;
        // Letter row plus one height of padding, but never below the background's minimum: 4
        // letters of 48.3 give 193.3 + 100 = 293.3.
        return Math.max(background.getMinWidth(), letterWidth + getHeight());
    }

    /**
     * Detaches each letter, returns it to the pool and drops all labels, ready for a fresh word.
     */
    private void clearLetters() {
        for (final Letter letter : letters) {
            letter.remove();
            letterPool.free(letter);
        }
        letters.clear();
        labelDrawLayer.clearLabels();
    }

    private void endExtraWordAnimation() {
        // Hides only if no new letter started a word during the fly-out; otherwise the new word
        // stays on screen.
        if (!displaying) {
            setAlpha(0.0f);
            setVisible(false);
            labelDrawLayer.clearLabels();
        }

        // Clearing this lets hide() work again.
        animatingExtraWord = false;
    }

    private void hideEnd() {
        setVisible(false);
        clearLetters();
    }

    private void layoutLetters() {
        // Letters touch with no gaps and the row is centred horizontally.
        float letterX = (getWidth() - letterSize.x * letters.size) / 2.0f;
        // Sits 64% of the way up the free space: height 100 and letter height 58 give y = 42 *
        // 0.64 = 26.9.
        final float letterY = (getHeight() - letterSize.y) * 0.64f;

        for (int i = 0; i < letters.size; i++) {
            final Letter letter = letters.get(i);
            letter.setSize(letterSize.x, letterSize.y);
            letter.setOrigin(Align.center);
            letter.setPosition(letterX, letterY);
            letterX += letterSize.x;
        }

        labelDrawLayer.toFront();
    }

    private void show() {
        // A bubble still visible, for example mid fade-out, shrinks smoothly to minimum width; a
        // hidden one snaps to it.
        final boolean wasDisplaying = isVisible();
        setVisible(true);
        toFront();
        // Cancels any pending hide sequence so its hideEnd() cannot clear the new word.
        clearActions();
        clearLetters();

        background.clearActions();
        background.setAlpha(1.0f);
        if (wasDisplaying) {
            background.addAction(
                    Actions.sizeToAligned(background.getMinWidth(), getHeight(), Align.center,
                            0.1f,
                            Interpolation.circleOut));
        } else {
            background.setSizeX(background.getMinWidth(), getHeight());
        }

        // Covers show() running before layout() has computed a size.
        if (letterSize.x == 0.0f) {
            calculateLetterSize();
        }

        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn(0.2f));
    }

    public void addLetter(final char letter) {
        // The first letter after a hide opens the bubble, clearing leftovers from the previous
        // word.
        if (!displaying) {
            displaying = true;
            show();
        }

        final Letter newLetter = letterPool.obtain();
        newLetter.setCharacter(letter);
        addActor(newLetter);
        letters.add(newLetter);

        final float width = calculateWidth();
        background.setPositionX(0.5f, 0.5f, Align.center);
        background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center,
                0.1f,
                Interpolation.circleOut));
        layoutLetters();

        // The label is drawn through the layer, above the background and the letter tiles.
        labelDrawLayer.addLabel(newLetter.getLabel());
    }

    public void animateExtraWord() {
        animatingExtraWord = true;
        // Clears displaying so endExtraWordAnimation() hides the bubble unless a new letter
        // arrives first.
        displaying = false;

        background.clearActions();
        background.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.1f,
                com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f)));

        final Actor extraWordsButton = ScreenManager.getInstance().getScreen(GameScreen.class)
                .getExtraWordsButton();

        // The button centre is converted into this group's coordinates, the space the letters move
        // in.
        final Vector2 dest = stageToLocalCoordinates(
                new Vector2(extraWordsButton.getX(Align.center),
                        extraWordsButton.getY(Align.center)));

        // Letters fly one after another into the extra words button
        for (int i = 0; i < letters.size; i++) {
            final Letter letter = letters.get(i);
            // Labels come off the layer so they don't stay behind while their letters fly away.
            labelDrawLayer.removeLabel(letter.getLabel());

            letter.setTransform(true);
            letter.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.03f * i),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned(dest.x, dest.y, Align.center,
                                    0.4f,
                                    Interpolation.sine),
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-180.0f,
                                    0.4f,
                                    Interpolation.sine)),
                    Actions.transform(false),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor(),
                    Actions.freePool(letterPool)));
        }

        // Cancels pending fade or hide actions on the bubble before the shake and end callbacks
        // are queued.
        clearActions();
        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.3f,
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> ScreenManager.getInstance().getScreen(GameScreen.class).getExtraWordsButton().shake())));
        addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.6f,
                com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> endExtraWordAnimation())));

        // The list is emptied now because the letters free themselves, so a later clearLetters()
        // won't free them a second time.
        letters.clear();
    }

    public void hide(final boolean animate) {
        // Ignored during the fly-out, which ends through its own callback.
        if (animatingExtraWord) {
            return;
        }

        displaying = false;
        clearActions();

        // A single letter only fades; longer words shake first.
        if (animate && letters.size > 1) {
            final float offset = getHeight();
            // Shake horizontally before fading out
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-offset * 0.3f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(offset * 0.55f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-offset * 0.45f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(offset * 0.3f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-offset * 0.15f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(offset * 0.05f, 0f, 0.1f, Interpolation.sine),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> hideEnd())));

        } else {
            addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.1f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut(0.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> hideEnd())));
        }
    }

    public boolean isAnimatingExtraWord() {
        return animatingExtraWord;
    }

    @Override
    public void layout() {
        super.layout();
        // Letter size follows the bubble height, so a resize changes later letters' size.
        calculateLetterSize();

        background.setPositionX(0.5f, 0.5f, Align.center);
    }

    public void removeLastLetter() {
        // Nothing happens on an empty word, and removing the last letter leaves the bubble open at
        // minimum width.
        if (letters.size > 0) {
            final Letter letter = letters.pop();
            letter.remove();
            labelDrawLayer.removeLabel(letter.getLabel());
            letterPool.free(letter);

            final float width = calculateWidth();
            background.setPositionX(0.5f, 0.5f, Align.center);
            background.addAction(Actions.sizeToAligned(width, getHeight(), Align.center,
                    0.1f,
                    Interpolation.circleOut));
            layoutLetters();
        }
    }

    @Override
    public void reset() {
        // Returns to the hidden, transparent state set up in the constructor and frees all letters
        // at once.
        displaying = false;
        // The cleared actions include the end of an extra-word fly-out, so its flag ends here.
        animatingExtraWord = false;
        clearActions();
        setAlpha(0.0f);
        setVisible(false);
        clearLetters();
    }
}
