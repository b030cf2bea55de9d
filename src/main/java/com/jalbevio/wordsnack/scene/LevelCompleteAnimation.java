/*
 * Plays a full-screen level-complete overlay and then hands control to a LevelTransitioner to load
 * the next level. A public show overload records either a numbered level or custom Level data, and
 * the private show() disables screen input, plays a sound and animates a dark backdrop, a spinning
 * shine, a star and a localized banner. After 1.7 seconds startNextLevel asks the transitioner to
 * move on, and 0.62 seconds later hide() restores input and hides the children.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.level.Level;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LevelCompleteAnimation extends BaseWidgetGroup {
    private final Image background;
    private final Image shine;
    private final Image star;
    private final Banner banner;
    private final LevelTransitioner levelTransitioner;

    private int nextLevel;
    private Level nextLevelData;

    public LevelCompleteAnimation(final LevelTransitioner levelTransitioner) {
        this.levelTransitioner = levelTransitioner;
        background = new Image("fill");
        addActor(background);
        background.setColor(0f, 0f, 0f, 0f);
        // A touchable background with a ClickListener takes touches over the overlay while it is
        // visible, so they do not reach actors behind it; the group itself is childrenOnly.
        background.setTouchable(Touchable.enabled);
        background.addListener(new ClickListener());
        shine = new Image("level-shine");
        addActor(shine);
        star = new Image("level-star");
        addActor(star);

        banner = new Banner();
        addActor(banner);

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setTouchable(Touchable.childrenOnly);
        hide();
    }

    /**
     * Each child's actions are cleared first, so a running show animation or the endless shine
     * rotation stops. The background fades for 0.3 s before being made invisible, while the other
     * children vanish at once. Input disabled by show() is enabled again here.
     */
    private void hide() {
        ScreenManager.getInstance().enableInput();
        background.clearActions();
        background.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false)));
        shine.clearActions();
        shine.setVisible(false);
        star.clearActions();
        star.setVisible(false);
        banner.clearActions();
        banner.setVisible(false);
    }

    /**
     * Non-null custom data takes precedence over the level number.
     */
    private void startNextLevel() {
        if (nextLevelData != null) {
            levelTransitioner.transitionToLevel(nextLevelData);
        } else {
            levelTransitioner.transitionToLevel(nextLevel);
        }

        // The overlay is hidden 0.47 + 0.15 = 0.62 s after the transition starts.
        addAction(Actions.delay(0.47f + 0.15f, Actions.run(() -> hide())));
    }

    @Override
    public void layout() {
        super.layout();

        background.setSizeX(1.1f, 1.1f);
        background.setPositionX(0.5f, 0.5f, Align.center);

        shine.setSizeX(1, -1);
        shine.setPositionX(0.5f, 0.52f, Align.center);
        shine.setOrigin(Align.center);

        star.setSizeX(0.7f, -1f);
        star.setOrigin(Align.center);

        banner.setSizeX(1, -1);
        banner.setOrigin(Align.center);
    }

    public void show(Level nextLevelData) {
        this.nextLevelData = nextLevelData;
        // Clearing the other target keeps startNextLevel from using a value left by an earlier
        // call.
        this.nextLevel = 0;
        show();
    }

    public void show(int nextLevel) {
        this.nextLevel = nextLevel;
        this.nextLevelData = null;
        show();
    }

    /**
     * layout() runs first so the children have their sizes before positions and scales are set.
     * hide() then resets everything, which briefly enables input before it is disabled again.
     */
    private void show() {
        layout();
        hide();

        ScreenManager.getInstance().disableInput();
        AudioManager.getInstance().playSound("level_complete");

        background.clearActions();
        background.setVisible(true);
        background.setAlpha(0f);
        // The backdrop goes from alpha 0 to 0.6 over 0.5 s.
        background.addAction(Actions.alpha(0.6f, 0.5f));

        star.setVisible(true);
        star.setPositionX(0.5f, 0.45f, Align.center);
        star.setScale(0);
        // The star grows from scale 0 while rising from 45% to 55% of the height over 0.5 s.
        star.addAction(Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.55f, Align.center, 0.5f, Interpolation.pow3Out), getParent()), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
        shine.setVisible(true);
        shine.setAlpha(0);
        // One full turn every 8 s, forever, until hide() clears it. The shine fades to 0.89 alpha
        // after a 0.4 s delay.
        shine.addAction(Actions.forever(Actions.rotateBy(-360, 8)));
        shine.addAction(Actions.sequence(Actions.delay(0.4f), Actions.alpha(0.89f, 0.5f)));

        banner.setVisible(true);
        // A group's scale is only applied when drawn with transform enabled, so the banner's
        // scale-up needs this.
        banner.setTransform(true);
        banner.setPositionX(0.5f, 0.4f, Align.center);
        banner.setScale(0f);
        banner.addAction(Actions.delay(0.2f, Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.5f, Align.center, 0.5f, Interpolation.pow3Out), getParent()), Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut))));

        // 0.4 + 1.3 = 1.7 s after showing, the next level starts.
        addAction(Actions.delay(0.4f + 1.3f, Actions.run(() -> startNextLevel())));

        toFront();
    }

    /**
     * Banner artwork with a title image chosen by the current language.
     */
    private static class Banner extends BaseWidgetGroup {
        private final Image text;

        public Banner() {
            setBackground("level-banner");

            text = new Image();
            addActor(text);
            updateTitle();
        }

        /**
         * For language code "de" the key is "level-text-de". If the skin has no TextureRegion with
         * that name, the English key is used instead.
         */
        private void updateTitle() {
            String key = "level-text-" + Localization.getInstance().getLanguage().getCode();

            if (!AppSkin.getInstance().has(key, TextureRegion.class)) {
                key = "level-text-en";
            }

            text.setDrawable(key);
        }

        @Override
        public void layout() {
            super.layout();
            text.setSizeX(0.63f, -1f);
            text.setPositionX(0.5f, 0.7f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            updateTitle();
        }
    }
}
