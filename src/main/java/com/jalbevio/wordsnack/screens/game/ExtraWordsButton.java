/*
 * Stacks an image button, a caption that ignores touches, and a hidden speech bubble. Tapping
 * opens the extra-words overlay from the status bar and plays the button sound. Visibility follows
 * ExtraWords.isAvailable for the current language, and the caption text follows visibility.
 * startRewardAnimation loops a pulse on the button and a wobble on its image until
 * endRewardAnimation resets both. showBubble shakes the whole group and pops the bubble.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class ExtraWordsButton extends BaseWidgetGroup {

    private final ImageButton button;
    private final Label label;
    private final Bubble bubble;

    public ExtraWordsButton() {
        button = new ImageButton("extra-words");
        addActor(button);

        label = new Label(Align.center, new Color(0xf2edd9ff));
        addActor(label);
        label.setWrap(true);
        label.setShadowStyle(new Label.LabelShadowStyle(new Color(0xaa), 0.0f, -0.15f));
        label.setTouchable(Touchable.disabled);

        bubble = new Bubble();
        addActor(bubble);

        // The handler casts the navigation bar to StatusBar, so any other bar type throws
        // ClassCastException here.
        addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                ((StatusBar) Navigation.getInstance().getNavigationBar()).getExtraWordsOverlay().show();
                AudioManager.getInstance().playSound("button");
            }
        });
    }

    /**
     * Undoes startRewardAnimation: it stops both loops and restores alpha, scale and rotation,
     * whichever frame they stopped on.
     */
    public void endRewardAnimation() {
        button.clearActions();
        button.setTransform(false);
        button.setAlpha(1.0f);
        button.setScale(1.0f);

        button.getImage().clearActions();
        button.getImage().setRotation(0.0f);
    }

    /**
     * The group reports the inner button's size, so its layout matches the image button exactly.
     */
    @Override public float getAutoHeight(float maxWidth) {
        return button.getAutoHeight(maxWidth);
    }

    @Override public float getAutoWidth(float maxHeight) {
        return button.getAutoWidth(maxHeight);
    }

    public Label getLabel() {
        return label;
    }

    @Override public void layout() {
        super.layout();
        button.setSizeX(1.0f, 1.0f);
        // Centred origins let the reward pulse scale, and the image wobble rotate, around the
        // middle of the button.
        button.setOrigin(Align.center);
        button.getImage().setOrigin(Align.center);

        label.setSizeX(1.0f, 0.45f);
        label.setLineHeight(0.5f);
        label.setFontLineHeight(label.getHeight() * 0.5f);
        label.setPositionX(0.5f, -0.05f, Align.center);

        bubble.setSizeX(1.4f, -1);
        bubble.setPositionX(0.6f, 0.9f, Align.bottom);
        // The origin sits on the bubble's bottom edge at 40% of its width, so the pop-in grows
        // from there. It must follow setSizeX because it reads the width.
        bubble.setOrigin(bubble.getWidth() * 0.4f, 0);
    }

    @Override public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Visibility is recomputed for each language, and the setVisible override then refreshes
        // or clears the caption.
        setVisible(ExtraWords.isAvailable(language));
    }

    @Override public void setVisible(boolean visible) {
        super.setVisible(visible);
        label.setText(visible ? L.locU("status.extra") : "");
    }

    // Horizontal wobble whose offsets add up to zero, so it ends where it started.
    public void shake() {
        // With a height of 100 the offset is 30, giving moves of −9, +16.5, −13.5, +9, −4.5 and
        // +1.5, which sum to 0 over 0.6 s.
        float offset = getHeight() * 0.3f;
        addAction(Actions.sequence(
                Actions.moveBy(-offset * 0.30f, 0.0f, 0.10f, Interpolation.fastSlow),
                Actions.moveBy( offset * 0.55f, 0.0f, 0.10f, Interpolation.fastSlow),
                Actions.moveBy(-offset * 0.45f, 0.0f, 0.10f, Interpolation.fastSlow),
                Actions.moveBy( offset * 0.30f, 0.0f, 0.10f, Interpolation.fastSlow),
                Actions.moveBy(-offset * 0.15f, 0.0f, 0.10f, Interpolation.fastSlow),
                Actions.moveBy( offset * 0.05f, 0.0f, 0.10f, Interpolation.fastSlow)
        ));
    }

    /**
     * Actions are not cleared first, so rapid calls stack shakes. Each one nets zero, so the final
     * position is unchanged.
     */
    public void showBubble() {
        shake();
        bubble.show();
    }

    public void startRewardAnimation() {
        // Transform is enabled so the scale actions take effect. Actions are cleared first so a
        // second call does not stack two pulse loops.
        button.setTransform(true);
        button.clearActions();
        button.setAlpha(1.0f);
        button.setScale(1.0f);
        button.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.1f, 1.1f, 0.7f, Interpolation.fastSlow),
                Actions.scaleTo(1.0f, 1.0f, 0.7f, Interpolation.fastSlow)
        )));

        button.getImage().clearActions();
        button.getImage().setRotation(0.0f);
        // A 1 s pause plus the 0.65 s wobble, so the image shakes every 1.65 s until
        // endRewardAnimation clears it.
        button.getImage().addAction(Actions.forever(Actions.sequence(
                Actions.delay(1.0f),
                Actions.rotateTo(-10, 0.15f, Interpolation.fastSlow),
                Actions.rotateTo(8,   0.10f, Interpolation.fastSlow),
                Actions.rotateTo(-6,  0.10f, Interpolation.fastSlow),
                Actions.rotateTo(4,   0.10f, Interpolation.fastSlow),
                Actions.rotateTo(-2,  0.10f, Interpolation.fastSlow),
                Actions.rotateTo(0,   0.10f, Interpolation.fastSlow)
        )));
    }

    /**
     * Starts hidden and ignores touches. It only appears through show.
     */
    private static class Bubble extends BaseWidgetGroup {

        private final Label text;

        public Bubble() {
            setBackground("bubble");
            setTransform(true);
            setTouchable(Touchable.disabled);
            setVisible(false);

            text = new Label(null, Align.center, Color.BLACK, "letter");
            addActor(text);
            text.setWrap(true);
        }

        @Override public void layout() {
            super.layout();
            text.setSizeX(0.85f, 0.70f);
            text.setLineHeight(0.5f);
            text.setPositionX(0.505f, 0.62f, Align.center);
        }

        @Override public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            text.setText(L.locU("notification.game.extra_word.bubble"));
        }

        public void show() {
            // hasActions must be read before clearActions. If an earlier show is still running,
            // the bubble stays at full scale instead of shrinking and popping again. After a
            // finished cycle it starts from scale 0.
            setScale(hasActions() ? 1.0f : 0.0f);
            clearActions();
            setVisible(true);
            setAlpha(1.0f);
            // Scales in over 0.1 s, holds for 2 s, then fades over 0.5 s. The fade leaves it
            // visible at alpha 0, which is why show resets alpha.
            addAction(Actions.sequence(
                    Actions.scaleTo(1.0f, 1.0f, 0.1f),
                    Actions.delay(2.0f),
                    Actions.fadeOut(0.5f)
            ));
        }
    }
}
