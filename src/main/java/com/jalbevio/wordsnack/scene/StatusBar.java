/*
 * Builds the top status bar: a settings button with a localized title, the current level in the
 * middle, and a shop button showing the player's credits. The bar implements the navigation bar's
 * show and hide by fading, and refreshes its labels from PlayerStatus on each show and on every
 * credits change. The reward fly-in, the extra-words overlay and the level and chapter completion
 * animations are created on first request and added to the bar's stage, so the bar must already be
 * on a stage before any of them is asked for. Both completion animations share one
 * LevelTransitioner, which is created before either of them.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.LabelDrawLayer;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.NavigationBar;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.screens.game.ExtraWordsOverlay;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class StatusBar extends BaseWidgetGroup implements NavigationBar {

    /**
     * Seconds used by both fadeIn in show and fadeOut in hide.
     */
    private static final float FADE_DURATION = 0.5f;
    private static final Color TEXT_COLOR = new Color(0xe8dfbfff);

    /**
     * Shared vertical anchor so the settings and shop sections line up.
     */
    private static final float CENTER_Y = 0.69f;

    /**
     * Translucent black fill drawn behind the bar's own background; layout sizes and places it.
     */
    private final Sprite darkTop;

    private final SettingsSection settingsSection;
    private final Label level;
    private final ShopSection shopSection;

    /**
     * The overlays below stay null until first requested, then live on the stage rather than
     * inside this group.
     */
    private CreditsReward creditsReward;

    private LevelTransitioner levelTransitioner;
    private LevelCompleteAnimation levelCompleteAnimation;
    private ChapterCompleteAnimation chapterCompleteAnimation;

    private ExtraWordsOverlay extraWordsOverlay;


    public StatusBar() {
        // Starts transparent and hidden so the first show fades in from zero alpha.
        setAlpha(0);
        setVisible(false);

        setBackground("statusbar-bg");

        /// Settings section
        settingsSection = new SettingsSection();
        addActor(settingsSection);

        /// Level text
        level = new Label(Align.center, TEXT_COLOR);
        addActor(level);

        /// Shop section
        shopSection = new ShopSection();
        addActor(shopSection);

        darkTop = new Sprite(AppSkin.getInstance().getRegion("fill"));
        darkTop.setColor(0f, 0f, 0f, 0.3f);

        // Added after the sections, so it draws above them in scene2d child order.
        LabelDrawLayer labels = new LabelDrawLayer();
        addActor(labels);

        labels.addLabel(settingsSection.getLabel());
        labels.addLabel(level);
        labels.addLabel(shopSection.getLabel());

        /// Credits
        PlayerStatus.getInstance().listenForCreditsAmountChanged((amount) -> updateCreditsAmount(amount));
    }

    /**
     * Stretches the navigation bar's background to the screen width and keeps its aspect ratio,
     * e.g. a 1080x120 background on a 720 px wide screen gives 720 / 1080 * 120 = 80. Without a
     * navigation bar it falls back to 8% of screen height, e.g. 153.6 on a 1920 px screen.
     */
    public static float HEIGHT() {
        BaseWidgetGroup navigationBar = Navigation.getInstance().getNavigationBar();
        if (navigationBar != null) {
            Drawable bg = navigationBar.getBackground();
            return (Gdx.graphics.getWidth() / bg.getMinWidth()) * bg.getMinHeight();
        } else {
            return 0.08f * Gdx.graphics.getHeight();
        }
    }

    /**
     * 68% of the top inset, e.g. an inset of 100 px gives 68. It is used both to place the bar and
     * as the Y of the completion animations.
     */
    private float getSafeAreaOffset() {
        return Gdx.graphics.getSafeInsetTop() * 0.68f;
    }

    /**
     * The transitioner is set up first because the animation is built around it and shares it with
     * the level-complete animation.
     */
    private void setupChapterCompleteAnimation() {
        if (chapterCompleteAnimation == null) {
            setupLevelTransitioner();
            getStage().addActor(chapterCompleteAnimation = new ChapterCompleteAnimation(levelTransitioner));
            chapterCompleteAnimation.setY(getSafeAreaOffset());
        }
    }

    private void setupCreditsReward() {
        if (creditsReward == null) {
            getStage().addActor(creditsReward = new CreditsReward());
        }
    }

    private void setupExtraWordsOverlay() {
        if (extraWordsOverlay == null) {
            getStage().addActor(extraWordsOverlay = new ExtraWordsOverlay());
        }
    }

    private void setupLevelCompleteAnimation() {
        if (levelCompleteAnimation == null) {
            setupLevelTransitioner();
            getStage().addActor(levelCompleteAnimation = new LevelCompleteAnimation(levelTransitioner));
            levelCompleteAnimation.setY(getSafeAreaOffset());
        }
    }

    private void setupLevelTransitioner() {
        if (levelTransitioner == null) {
            getStage().addActor(levelTransitioner = new LevelTransitioner());
        }
    }

    private void updateCreditsAmount(int credits) {
        shopSection.updateCreditsAmount(credits);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Drawn before the background so the background paints over it, and skipped while the bar
        // is hidden.
        if (isVisible()) darkTop.draw(batch, parentAlpha);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    public ExtraWordsOverlay getExtraWordsOverlay() {
        setupExtraWordsOverlay();
        return extraWordsOverlay;
    }

    @Override
    public void hide() {
        // The visibility change runs only after the fade ends; show clears this sequence if it is
        // called in the meantime.
        addAction(Actions.sequence(Actions.fadeOut(FADE_DURATION), Actions.visible(false)));
    }

    /**
     * The bar has no back button, so both back-button requests do nothing.
     */
    @Override
    public void hideBackButton() {
    }

    @Override
    public void layout() {
        super.layout();

        setSizeX(1f, -1);

        // Position is left alone while any action, such as a fade, is running on the bar.
        if (!hasActions()) setPositionX(0.5f, Gdx.graphics.getHeight() - getSafeAreaOffset(), Align.top);

        settingsSection.setSizeX(0.33f, 0.5f);
        settingsSection.setPositionX(0.02f, CENTER_Y, Align.left);

        level.setSizeX(0.17f, 0.13f);
        level.setPositionX(0.5f, 0.67f, Align.center);

        shopSection.setSizeX(0.33f, 0.5f);
        shopSection.setPositionX(0.98f, CENTER_Y, Align.right);

        // Twice the bar's height, starting at its vertical middle, e.g. a bar 80 high at y=1000 is
        // covered from 1040 up to 1200.
        darkTop.setSize(getWidth(), getHeight() * 2f);
        darkTop.setPosition(getX(), getY() + 0.5f * getHeight());
    }

    @Override
    public void show() {
        // Labels are refreshed before fading in so the bar appears with the current credits and
        // level.
        updateCreditsAmount(PlayerStatus.getInstance().getAvailableCredits());
        updateLevel();

        setVisible(true);
        // A hide still fading out would turn the bar invisible after this show.
        clearActions();
        addAction(Actions.fadeIn(FADE_DURATION));
    }

    @Override
    public void showBackButton() {
    }

    public void showChapterCompleteAnimation(final int nextLevel) {
        setupChapterCompleteAnimation();

        chapterCompleteAnimation.show(nextLevel);
    }

    /**
     * sourcePosition is taken in stage coordinates, since the reward actor is a direct child of
     * the stage. The reward is a quarter of the bar's width and half its height, and it restarts
     * at alpha 0 on every call.
     */
    public void showEarnCreditsAnimation(final int credits, final Vector2 sourcePosition) {
        setupCreditsReward();

        creditsReward.setSize(getWidth() * 0.25f, getHeight() * 0.5f);
        creditsReward.setPosition(sourcePosition.x, sourcePosition.y);
        creditsReward.setAlpha(0f);
        creditsReward.setReward(credits);
        creditsReward.setVisible(true);
        creditsReward.toFront();

        // Target is the centre of the shop section, converted to stage coordinates to match the
        // reward's parent.
        final Vector2 coinsTarget = shopSection.localToStageCoordinates(new Vector2(
                shopSection.getWidth() / 2f,
                shopSection.getHeight() / 2f));

        // Timeline: fade in over 0–0.1 s, fade out over 0.8–0.9 s, move over 0.15–0.95 s, then
        // credits are added. The player's total, and through the listener the shop label, changes
        // only after the reward has arrived.
        creditsReward.addAction(Actions.parallel(
                Actions.fadeIn(0.1f),
                Actions.delay(0.8f, Actions.fadeOut(0.1f)),
                Actions.sequence(
                        Actions.delay(0.15f),
                        Actions.moveToAligned(coinsTarget.x, coinsTarget.y, Align.center, 0.8f, Interpolation.sine),
                        Actions.run(() -> PlayerStatus.getInstance().addCredits(credits)))));

        // The sound plays at once, at the start of the flight.
        AudioManager.getInstance().playSound("reward");
    }

    public void showLevelCompleteAnimation(final int levelNumber) {
        setupLevelCompleteAnimation();

        levelCompleteAnimation.show(levelNumber);
    }

    public void updateLevel() {
        updateLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }

    /**
     * Text comes from the "status.level" key with the level number as argument.
     */
    private void updateLevel(final int levelNumber) {
        level.setText(L.locU("status.level", levelNumber));
    }

    public void showLevelCompleteAnimation(final Level levelData) {
        setupLevelCompleteAnimation();

        levelCompleteAnimation.show(levelData);
    }

    /**
     * Its click listener sits on the whole group, so a tap on the button or on the label opens the
     * settings dialog. The label gets text only in onLanguageChanged.
     */
    private static class SettingsSection extends BaseWidgetGroup {

        private final Button button;

        private final Label label;

        public SettingsSection() {
            button = new Button("settings");
            addActor(button);

            label = new Label(Align.center, TEXT_COLOR);
            addActor(label);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DialogManager.getInstance().showDialog(SettingsDialog.class);
                }
            });
        }

        public Label getLabel() {
            return label;
        }

        @Override
        public void layout() {
            super.layout();

            button.setSizeX(-1f, 1f);
            button.setPositionX(0f, 0.5f, Align.left);

            label.setSizeX(0.6f, 0.35f);
            label.setPositionX(0.62f, 0.5f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);

            label.setText(L.locU("dialog.settings.title"));
        }
    }

    /**
     * Its click listener covers the icon, the credit count and the button alike, and each opens
     * the shop dialog.
     */
    private static class ShopSection extends BaseWidgetGroup {

        private final Image icon;
        private final Label label;
        private final Button button;

        public ShopSection() {
            icon = new Image("credits-icon");
            addActor(icon);

            label = new Label(Align.center, TEXT_COLOR);
            addActor(label);

            button = new Button("shop");
            addActor(button);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    DialogManager.getInstance().showDialog(ShopDialog.class);
                }
            });
        }

        public Label getLabel() {
            return label;
        }

        @Override
        public void layout() {
            super.layout();

            icon.setSizeX(-1f, 1f);
            icon.setPositionX(0f, 0.48f, Align.left);

            button.setSizeX(-1f, 0.8f);
            button.setPositionX(0.98f, 0.5f, Align.right);

            label.setSizeX(0.44f, 0.35f);
            label.setPositionX(0.5f, 0.5f, Align.center);
        }

        public void updateCreditsAmount(int amount) {
            label.setText(amount);
        }
    }

    /**
     * Hidden until used and never touchable, so it cannot catch input while flying across the
     * stage.
     */
    private static class CreditsReward extends BaseWidgetGroup {

        private final Image creditsIcon;
        private final Label credits;

        public CreditsReward() {
            setVisible(false);
            setTouchable(Touchable.disabled);

            creditsIcon = new Image("credits-icon");
            addActor(creditsIcon);

            credits = new Label(Align.left, TEXT_COLOR);
            addActor(credits);
            credits.setShadowStyle(new Label.LabelShadowStyle(Color.BLACK, 0.08f, -0.08f));
        }

        @Override
        public void layout() {
            super.layout();

            creditsIcon.setSizeX(-1f, 1f);
            creditsIcon.setPositionX(0f, 0.5f, Align.left);

            // The label takes the width left over beside the icon and starts 10% past the icon's
            // right edge, e.g. an edge at 40 gives 44.
            credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.5f);
            credits.setPositionX(creditsIcon.getX(Align.right) * 1.1f, 0.5f, Align.left);
        }

        public void setReward(int reward) {
            credits.setText(reward);
        }
    }
}
