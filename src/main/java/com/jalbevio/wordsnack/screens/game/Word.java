/*
 * Shows one target word as a row of pooled letter tiles over pooled slot backgrounds, with one
 * pooled particle effect per letter. setup() frees the previous word's pieces, obtains new ones
 * and lays them out. layout() and layoutLetters() size them from the group's height, shrinking
 * them to fit the width. showHint() pops a single hidden letter into view. complete() animates
 * every letter and starts the effects, which draw() plays and frees. Letter labels are drawn
 * through the shared LabelDrawLayer, so labels are taken off while letters animate and put back
 * afterwards.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.wordsnack.scene.ParticleEffectPool;
import com.jalbevio.wordsnack.status.WordStatus;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Align;

public class Word extends BaseWidgetGroup {
    /**
     * Shared global pool for the slot actors; clearLetters() returns every slot here.
     */
    private final Pool<LetterPosition> positionPool = Pools.get(LetterPosition.class);
    private final Array<LetterPosition> positions = new Array<LetterPosition>();
    private final Array<Letter> letters = new Array<Letter>();
    private final Vector2 letterSize = new Vector2();
    /**
     * Parallel to letters by index while the word is set up; draw() removes entries as their
     * effects finish.
     */
    private final Array<ParticleEffectPool.ScaledEffect> effects = new Array<>();

    private final Pool<Letter> letterPool;
    private final ParticleEffectPool effectPool;
    private final LabelDrawLayer labelDrawLayer;

    private WordStatus wordStatus;
    private int stars;
    /**
     * Set by complete() and cleared in draw(); the effects are only drawn while it is true.
     */
    private boolean effectAnimating;

    public Word(final Pool<Letter> letterPool, final LabelDrawLayer labelDrawLayer, final ParticleEffectPool effectPool) {
        this.letterPool = letterPool;
        this.labelDrawLayer = labelDrawLayer;
        this.effectPool = effectPool;
    }

    /**
     * Only visible letters contribute labels, so hidden non-hint letters show no text; toFront()
     * keeps the layer above the tiles.
     */
    private void addLabelsToDrawLayer() {
        for (final Letter letter : letters) {
            if (letter.isVisible()) {
                labelDrawLayer.addLabel(letter.getLabel());
            }
        }
        labelDrawLayer.toFront();
    }

    private void clearEffects() {
        for (final ParticleEffectPool.ScaledEffect effect : effects) {
            effect.free();
        }
        effects.clear();
    }

    /**
     * Returns slots and letters to their pools and empties both lists, so setupLetters() always
     * starts building from index 0.
     */
    private void clearLetters() {
        for (final LetterPosition letterPosition : positions) {
            if (letterPosition != null) {
                positionPool.free(letterPosition);
            }
        }
        positions.clear();

        for (final Letter letter : letters) {
            if (letter != null) {
                letterPool.free(letter);
            }
        }
        letters.clear();
    }

    private void layoutLetters() {
        // Zero when no word is set, which also makes the guard below return.
        final int letterCount = wordStatus != null ? wordStatus.word.length() : 0;

        // Skip layout until setup() has given the word and setupLetters has filled both lists,
        // since layout() can run before setup() or after a word has been cleared.
        if (wordStatus == null || positions.size < letterCount || letters.size < letterCount) {
            return;
        }

        final Drawable fixedRegion = Letter.getFixedDrawable();
        letterSize.y = getHeight();
        // Width keeps the tile drawable's aspect ratio: height 100 with a 50x60 drawable gives 100
        // / 60 * 50 = 83.3.
        letterSize.x = letterSize.y / fixedRegion.getMinHeight() * fixedRegion.getMinWidth();

        // Shrink the letters if the word doesn't fit into the available width
        if (letterSize.x * letterCount > getWidth()) {
            // With 6 letters in a 400-wide group, 83.3 * 6 = 500 exceeds 400, so width becomes
            // 66.7 and height 66.7 / 50 * 60 = 80.
            letterSize.x = getWidth() / letterCount;
            letterSize.y = letterSize.x / fixedRegion.getMinWidth() * fixedRegion.getMinHeight();
        }

        final float letterSpacing = letterSize.x * 0.03f;
        // Centres the row including gaps: width 83.3 gives spacing 2.5, and 4 letters in 400 start
        // at (400 - 333.3 - 7.5) / 2 = 29.6.
        float letterX = (getWidth() - letterSize.x * letterCount - letterSpacing * (letterCount - 1))
                / 2.0f;
        final float letterY = getHeight() / 2.0f;
        final Vector2 effectPosition = localToStageCoordinates(new Vector2());
        effectPosition.sub(letterSize.x / 2f, 0f);
        char c;

        for (int i = 0; i < letterCount; i++) {
            c = wordStatus.word.charAt(i);

            final LetterPosition position = positions.get(i);
            position.setSize(letterSize.x, letterSize.y * 0.96f);
            // Align.left places the left-middle point here, so slots and letters are centred
            // vertically.
            position.setPosition(letterX, letterY, Align.left);

            final Letter letter = letters.get(i);
            letter.setSize(letterSize.x, letterSize.y);
            letter.setOrigin(Align.center);
            letter.setPosition(letterX, letterY, Align.left);
            letter.setCharacter(c);

            letterX += letterSize.x + letterSpacing;

            // draw() may already have removed finished effects, so indices past the end of the
            // list are skipped.
            if (effects.size >= i + 1) {
                final ParticleEffectPool.ScaledEffect effect = effects.get(i);
                // Scales the first sprite to 90% of the letter height: height 80 over a 64-pixel
                // region gives 1.125.
                final float effectScale = letterSize.y * 0.9f
                        / effect.getEmitters().get(0).getSprites().first().getRegionHeight();
                effect.scaleEffect(effectScale);
                // letterX has already moved to the next letter here, and effectPosition is half a
                // letter width back, so each effect sits on the centre of its own letter.
                effect.setPosition(effectPosition.x + letterX, effectPosition.y + letterY);
            }
        }

        // Brings the label layer back above the letters just repositioned.
        labelDrawLayer.toFront();
    }

    private void setupLetters() {
        final int letterCount = wordStatus.word.length();
        char c;

        for (int i = 0; i < letterCount; i++) {
            c = wordStatus.word.charAt(i);

            final LetterPosition position = positionPool.obtain();
            addActor(position);
            positions.add(position);

            // A star marks slots that are not hints and lie below the star count: hints 1 and
            // stars 3 put stars on indices 1 and 2.
            if (i >= wordStatus.hints && i < stars) {
                position.showStar();
            }

            final Letter letter = letterPool.obtain();
            letter.setCharacter(c);
            addActor(letter);
            letters.add(letter);

            // A completed word skips both branches, so its letters keep the design and visibility
            // they had when obtained.
            if (!wordStatus.completed) {
                if (i < wordStatus.hints) {
                    letter.setHintDesign();
                } else {
                    letter.setDefaultDesign();
                    letter.setVisible(false);
                }
            }

            // One effect per letter, so effect i lines up with letter i in layoutLetters().
            final ParticleEffectPool.ScaledEffect effect = effectPool.obtain();
            effects.add(effect);
        }

        // Positions the new pieces at once; with zero size before the first layout they sit at
        // zero width until layout() runs.
        layoutLetters();
    }

    public void complete() {
        // Labels leave the draw layer while letters animate; only the last letter's callback adds
        // them back, once.
        for (int i = 0; i < letters.size; i++) {
            final Letter letter = letters.get(i);
            if (letter.isVisible()) {
                labelDrawLayer.removeLabel(letter.getLabel());
            }

            letter.animateCompletion(0.1f, i == letters.size - 1 ? () -> addLabelsToDrawLayer() : null);

        }
        effectAnimating = true;
        AudioManager.getInstance().playSound("word_complete");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (effectAnimating) {
            final float delta = Gdx.graphics.getDeltaTime();

            // Walking backwards keeps removeIndex() from shifting effects not yet visited this
            // frame.
            for (int i = effects.size - 1; i >= 0; i--) {
                final ParticleEffectPool.ScaledEffect effect = effects.get(i);
                effect.draw(batch, delta);

                if (effect.isComplete()) {
                    effect.free();
                    effects.removeIndex(i);

                    // The flag clears when the effect at index 0 finishes and is removed.
                    if (i == 0) {
                        effectAnimating = false;
                    }
                }
            }
        }
    }

    public Array<Letter> getLetters() {
        return letters;
    }

    public int getStars() {
        return stars;
    }

    public WordStatus getStatus() {
        return wordStatus;
    }

    @Override
    public void layout() {
        super.layout();
        layoutLetters();
    }

    /**
     * Fields must be set before setupLetters(), which reads both the word and the star count.
     */
    public void setup(final WordStatus wordStatus, final int stars) {
        this.wordStatus = wordStatus;
        this.stars = stars;

        clearEffects();
        clearLetters();
        setupLetters();
    }

    public void showHint(final int hintIndex) {
        if (hintIndex < letters.size) {
            final Letter letter = letters.get(hintIndex);
            letter.setHintDesign();
            // Transform must be on for the scale to show; the sequence turns it off again after
            // the scale-up.
            letter.setTransform(true);
            letter.setScale(0.0f);
            letter.setVisible(true);

            float delay = 0.0f;
            // If this slot holds a star, the star is hidden and the pop-in waits 0.3 s.
            if (stars > hintIndex) {
                delay = 0.3f;
                positions.get(hintIndex).hideStar();
            }

            letter.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(delay),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.0f, 1.0f, 0.4f, Interpolation.swingOut),
                    Actions.transform(false),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> addLabelsToDrawLayer())));
        }
    }

}
