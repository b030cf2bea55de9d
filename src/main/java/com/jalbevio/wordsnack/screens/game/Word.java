package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.wordsnack.scene.ParticleEffectPool;
import com.jalbevio.wordsnack.status.WordStatus;
import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.i;
import com.badlogic.gdx.math.g;
import com.badlogic.gdx.math.n;
import com.badlogic.gdx.scenes.scene2d.utils.f;
import com.badlogic.gdx.utils.a;
import com.badlogic.gdx.utils.e0;
import com.badlogic.gdx.utils.f0;

/**
 * Row of letter tiles for one target word, each with a slot behind it and a pooled particle
 * effect; letters, positions and effects share an index, one entry per character of the word.
 */
public class Word extends BaseWidgetGroup {
    private final e0<LetterPosition> positionPool = f0.c(LetterPosition.class);
    private final a<LetterPosition> positions = new a<LetterPosition>();
    private final a<Letter> letters = new a<Letter>();
    private final n letterSize = new n();
    private final a<ParticleEffectPool.ScaledEffect> effects = new a<>();

    private final e0<Letter> letterPool;
    private final ParticleEffectPool effectPool;
    private final LabelDrawLayer labelDrawLayer;

    private WordStatus wordStatus;
    private int stars;
    private boolean effectAnimating;

    public Word(final e0<Letter> letterPool, final LabelDrawLayer labelDrawLayer, final ParticleEffectPool effectPool) {
        this.letterPool = letterPool;
        this.labelDrawLayer = labelDrawLayer;
        this.effectPool = effectPool;
    }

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
        final int letterCount = wordStatus.word.length();

        // Skip layout until setupLetters has filled both lists, since layout() can run before
        // setup() or after a word has been cleared.
        if (positions.b < letterCount || letters.b < letterCount) {
            return;
        }

        final f fixedRegion = Letter.getFixedDrawable();
        letterSize.b = getHeight();
        // Width follows the drawable's aspect ratio at full height; a 100x120 region in a 60-high
        // row gives letters 50 wide.
        letterSize.a = letterSize.b / fixedRegion.getMinHeight() * fixedRegion.getMinWidth();

        // Shrink the letters if the word doesn't fit into the available width
        if (letterSize.a * letterCount > getWidth()) {
            letterSize.a = getWidth() / letterCount;
            // Height is recomputed from the new width so the aspect ratio holds; spacing is added
            // after this check, so a shrunk row can still be slightly wider than the group.
            letterSize.b = letterSize.a / fixedRegion.getMinWidth() * fixedRegion.getMinHeight();
        }

        // Gaps are 3% of a letter's width, and the row is centered using both letter widths and
        // the (count - 1) gaps.
        final float letterSpacing = letterSize.a * 0.03f;
        float letterX = (getWidth() - letterSize.a * letterCount - letterSpacing * (letterCount - 1))
                / 2.0f;
        final float letterY = getHeight() / 2.0f;
        final n effectPosition = localToStageCoordinates(new n());
        effectPosition.o(letterSize.a / 2f, 0f);
        char c;

        for (int i = 0; i < letterCount; i++) {
            c = wordStatus.word.charAt(i);

            final LetterPosition position = positions.get(i);
            // The slot is 96% of the letter height, so the letter face slightly overlaps it.
            position.setSize(letterSize.a, letterSize.b * 0.96f);
            position.setPosition(letterX, letterY, 8);

            final Letter letter = letters.get(i);
            letter.setSize(letterSize.a, letterSize.b);
            letter.setOrigin(1);
            letter.setPosition(letterX, letterY, 8);
            letter.setCharacter(c);

            letterX += letterSize.a + letterSpacing;

            // Effects can be freed while animating, so only indices still present get
            // repositioned.
            if (effects.b >= i + 1) {
                final ParticleEffectPool.ScaledEffect effect = effects.get(i);
                final float effectScale = letterSize.b * 0.9f
                        / effect.getEmitters().get(0).n().first().b();
                effect.scaleEffect(effectScale);
                // letterX has already moved to the next letter here, so each effect sits half a
                // letter width past the next letter's left edge.
                effect.setPosition(effectPosition.a + letterX, effectPosition.b + letterY);
            }
        }

        labelDrawLayer.toFront();
    }

    /**
     * Builds slots, letters and effects for every character; setup() must clear the old lists
     * first or the indices would drift apart.
     */
    private void setupLetters() {
        final int letterCount = wordStatus.word.length();
        char c;

        for (int i = 0; i < letterCount; i++) {
            c = wordStatus.word.charAt(i);

            final LetterPosition position = positionPool.obtain();
            addActor(position);
            positions.a(position);

            // A star shows only on letters that are not hints and fall below the star count; with
            // 2 hints and 4 stars, indices 2 and 3 get stars.
            if (i >= wordStatus.hints && i < stars) {
                position.showStar();
            }

            final Letter letter = letterPool.obtain();
            letter.setCharacter(c);
            addActor(letter);
            letters.a(letter);

            // For a completed word, the letters keep whatever design the pooled Letter already had
            // and stay visible.
            if (!wordStatus.completed) {
                if (i < wordStatus.hints) {
                    letter.setHintDesign();
                } else {
                    letter.setDefaultDesign();
                    letter.setVisible(false);
                }
            }

            final ParticleEffectPool.ScaledEffect effect = effectPool.obtain();
            effects.a(effect);
        }

        layoutLetters();
    }

    /**
     * Labels are removed from the shared layer while letters animate, and only the last letter's
     * completion callback adds them back.
     */
    public void complete() {
        for (int i = 0; i < letters.b; i++) {
            final Letter letter = letters.get(i);
            if (letter.isVisible()) {
                labelDrawLayer.removeLabel(letter.getLabel());
            }

            letter.animateCompletion(0.1f, i == letters.b - 1 ? () -> addLabelsToDrawLayer() : null);

        }
        effectAnimating = true;
        AudioManager.getInstance().playSound("word_complete");
    }

    @Override
    public void draw(b batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if (effectAnimating) {
            final float delta = i.graphics.getDeltaTime();

            // Effects are walked backwards so removing one keeps the earlier indices valid.
            for (int i = effects.b - 1; i >= 0; i--) {
                final ParticleEffectPool.ScaledEffect effect = effects.get(i);
                effect.draw(batch, delta);

                if (effect.isComplete()) {
                    effect.free();
                    effects.p(i);

                    // Animation ends only when index 0 completes, even if later effects are still
                    // running.
                    if (i == 0) {
                        effectAnimating = false;
                    }
                }
            }
        }
    }

    public a<Letter> getLetters() {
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

    public void setup(final WordStatus wordStatus, final int stars) {
        this.wordStatus = wordStatus;
        this.stars = stars;

        clearEffects();
        clearLetters();
        setupLetters();
    }

    public void showHint(final int hintIndex) {
        // Out-of-range hint indices are ignored.
        if (hintIndex < letters.b) {
            final Letter letter = letters.get(hintIndex);
            letter.setHintDesign();
            letter.setTransform(true);
            letter.setScale(0.0f);
            letter.setVisible(true);

            float delay = 0.0f;
            // If a star hides in this slot, the letter pops in 0.3 s later, after the star goes.
            if (stars > hintIndex) {
                delay = 0.3f;
                positions.get(hintIndex).hideStar();
            }

            letter.addAction(com.badlogic.gdx.scenes.scene2d.actions.a.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.a.delay(delay),
                    com.badlogic.gdx.scenes.scene2d.actions.a.scaleTo(1.0f, 1.0f, 0.4f, g.p),
                    Actions.transform(false),
                    com.badlogic.gdx.scenes.scene2d.actions.a.run(() -> addLabelsToDrawLayer())));
        }
    }

}
