/*
 * Shows a full-screen modal layer for the extra-words reward: a dimmed backdrop, a hanging title,
 * a basket with a description, the pending credit amount, a progress bar of collected versus
 * required words, and either collect/share buttons or a close button. show() and hide() drive
 * every child through entry and exit actions and keep the shown flag that makes each call act only
 * once per cycle. Reward state is read from ExtraWords on each show and after each collection, so
 * the buttons, amounts and progress always reflect the status object rather than local copies.
 * Collecting through either button funnels into collectedReward, which refreshes the amounts and
 * swaps to the close button once nothing more is owed.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.ProgressBar;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ExtraWordsOverlay extends BaseWidgetGroup {

    private final Image background;
    private final Button closeButton;
    private final Title title;
    private final Basket basket;
    private final RewardSection rewardSection;
    private final WordProgress progressBar;
    private final RewardButton collectButton;
    private final RewardButton shareButton;
    private final TextButton dismissButton;
    /**
     * Set true at the start of show() but cleared only when hide()'s background fade finishes, so
     * a show() issued mid-fade-out is ignored.
     */
    private boolean shown;

    public ExtraWordsOverlay() {
        // Starts hidden; show() makes it visible and its actions supply every child's starting
        // alpha, scale and position.
        setVisible(false);

        background = new Image("fill");
        addActor(background);
        background.setColor(Color.BLACK);
        background.setTouchable(Touchable.enabled);
        // Swallow touches so they don't reach the game underneath
        background.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        closeButton = new Button("close");
        addActor(closeButton);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                hide();
                AudioManager.getInstance().playSound("button");
            }
        });

        title = new Title();
        addActor(title);

        basket = new Basket();
        addActor(basket);

        rewardSection = new RewardSection();
        addActor(rewardSection);

        progressBar = new WordProgress();
        addActor(progressBar);

        // Collect and share sit side by side and are shown together only while a reward is
        // pending; the dismiss button takes their place otherwise.
        collectButton = new RewardButton("green");
        addActor(collectButton);
        collectButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Guards against a second tap after the last reward was taken but before the
                // fade-out hides the button.
                if (ExtraWords.get().shouldReward()) {
                    int collectReward = ExtraWords.get().collectReward();
                    collectedReward(collectReward);
                }
            }
        });

        shareButton = new RewardButton("facebook");
        addActor(shareButton);
        shareButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (ExtraWords.get().shouldReward()) {
                    int collectReward = ExtraWords.get().collectReward();
                    // The base reward is collected before sharing, so it is granted whatever the
                    // outcome; the callback only decides on the bonus and the shown total. Failed
                    // adds a warning, and any other non-Done result pays the base alone.
                    SocialManager.getInstance().share(SocialNetwork.Facebook, false, result -> {
                        if (result == ShareResult.Done) {
                            // Half the base, truncated: a reward of 25 gives a bonus of 12 and a
                            // shown total of 37, matching the 1.5x amount printed on the share
                            // button. Only the bonus is added to the credits here.
                            int bonus = (int) (collectReward * 0.5f);
                            PlayerStatus.getInstance().addCredits(bonus);
                            collectedReward(collectReward + bonus);
                        } else if (result == ShareResult.Failed) {
                            NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
                                    L.loc("notification.error.share"));
                            collectedReward(collectReward);
                        } else {
                            collectedReward(collectReward);
                        }
                    });
                }
            }
        });

        // Created without text; updateButtonTexts() at the end of the constructor fills in every
        // button label.
        dismissButton = new TextButton(null, "red");
        addActor(dismissButton);
        dismissButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                hide();
                AudioManager.getInstance().playSound("button");
            }
        });

        updateButtonTexts();
    }

    /**
     * Called after a reward has been collected. getReward() is read afterwards, so it gives the
     * amount of the next pending reward. If none is pending, the collect and share buttons fade
     * out and the close button fades in after 0.3s. In both cases the progress bar restarts from
     * zero and animates up to the new counts.
     */
    private void collectedReward(int amount) {
        NotificationUtils.showCreditsNotification(amount);

        int reward = ExtraWords.get().getReward();
        if (!ExtraWords.get().shouldReward()) {
            collectButton.clearActions();
            collectButton.addAction(Actions.sequence(
                    Actions.fadeOut(0.5f),
                    Actions.visible(false)
            ));
            shareButton.clearActions();
            shareButton.addAction(Actions.sequence(
                    Actions.fadeOut(0.5f),
                    Actions.visible(false)
            ));

            dismissButton.setVisible(true);
            dismissButton.clearActions();
            dismissButton.setAlpha(0f);
            dismissButton.addAction(Actions.delay(0.3f,
                    Actions.fadeIn(0.5f)
            ));
        }

        progressBar.setProgress(0f);
        progressBar.showProgress();
        rewardSection.setReward(reward);
        // The buttons still shown for a next pending reward tell its amounts, as show() sets them.
        collectButton.getRewardSection().setReward(reward);
        shareButton.getRewardSection().setReward((int) (reward * 1.5f));

        // Tells the game screen's extra-words button to stop its reward animation, so this overlay
        // must only be used while a GameScreen is registered with the ScreenManager.
        ScreenManager.getInstance().getScreen(GameScreen.class).getExtraWordsButton().endRewardAnimation();
    }

    private void updateButtonTexts() {
        collectButton.setText(L.loc("game.extra_words.collect"));
        shareButton.setText(L.loc("game.win.chapter.share"));
        dismissButton.setText(L.loc("dialog.close"));
    }

    /**
     * Does nothing unless shown. Touch is disabled at once so no button reacts during the
     * half-second exit, and the overlay only becomes invisible and un-shown when the background
     * fade completes.
     */
    public void hide() {
        if (isShown()) {
            float width = Gdx.graphics.getWidth();
            float height = Gdx.graphics.getHeight();
            float duration = 0.5f;

            setTouchable(Touchable.disabled);

            background.clearActions();
            background.addAction(Actions.sequence(
                Actions.fadeOut(duration),
                Actions.run(() -> {
                    setVisible(false);
                    shown = false;
                })
            ));
            closeButton.clearActions();
            closeButton.addAction(Actions.fadeOut(duration));
            title.clearActions();
            // Moves the title back up until its bottom edge is 8% above the top of the screen, the
            // same point show() starts it from.
            title.addAction(Actions.moveToAligned(width * 0.5f, height * 1.08f, Align.bottom, duration, Interpolation.circleIn));
            basket.clearActions();
            // Shrinks the basket to nothing about its centre, the origin set in layout().
            basket.addAction(Actions.scaleTo(0f, 0f, duration, Interpolation.swingIn));
            rewardSection.clearActions();
            rewardSection.addAction(Actions.fadeOut(duration));
            progressBar.clearActions();
            progressBar.addAction(Actions.fadeOut(duration));

            // These buttons keep their pending actions and only get the fade added when visible,
            // so a hidden button is not made visible again by a fade.
            if (collectButton.isVisible()) {
                collectButton.addAction(Actions.sequence(
                        Actions.fadeOut(duration),
                        Actions.visible(false)
                ));
            }
            if (shareButton.isVisible()) {
                shareButton.addAction(Actions.sequence(
                        Actions.fadeOut(duration),
                        Actions.visible(false)
                ));
            }
            if (dismissButton.isVisible()) {
                dismissButton.addAction(Actions.sequence(
                        Actions.fadeOut(duration),
                        Actions.visible(false)
                ));
            }
        }
    }

    public boolean isShown() {
        return shown;
    }

    @Override
    public void layout() {
        // Sizes the overlay to the whole screen before the children lay out, so their relative
        // sizes are fractions of the screen. Title and reward section get no position here; show()
        // and hide() place and animate them, so a re-layout mid-animation does not snap them.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        super.layout();

        background.setSizeX(1f, 1f);

        closeButton.setSizeX(-1f, 0.06f);
        closeButton.setPositionX(0.92f, 0.915f, Align.center);

        title.setSizeX(0.7f, 0.25f);

        // Basket origin is centred after sizing so the scale animations in show() and hide() grow
        // and shrink it about its middle.
        basket.setSizeX(0.8f, -1f);
        basket.setPositionX(0.5f, 0.6f, Align.center);
        basket.setOrigin(Align.center);

        rewardSection.setSizeX(0.5f, 0.08f);

        progressBar.setSizeX(0.9f, 0.06f);
        progressBar.setPositionX(0.5f, 0.28f, Align.center);

        // Collect and share are anchored on either side of the 0.5 width line with a small gap,
        // and dismiss is centred at the same height to take their place.
        collectButton.setSizeX(-1f, 0.1f);
        collectButton.setPositionX(0.47f, 0.15f, Align.right);

        shareButton.setSizeX(-1f, 0.1f);
        shareButton.setPositionX(0.51f, 0.15f, Align.left);

        dismissButton.setSizeX(-1f, 0.1f);
        dismissButton.setPositionX(0.5f, 0.15f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        updateButtonTexts();
    }

    /**
     * Does nothing if already shown. layout() runs first so sizes are current, then each child
     * gets a starting state and an entry action. Most fades wait 0.3s so they follow the backdrop
     * and basket.
     */
    public void show() {
        if (!isShown()) {
            shown = true;

            setVisible(true);
            setTouchable(Touchable.enabled);
            toFront();
            layout();

            float width = Gdx.graphics.getWidth();
            float height = Gdx.graphics.getHeight();
            float duration = 0.5f;
            // Read once here; the visibility of the collect, share and dismiss buttons all derives
            // from this single shouldReward value.
            int reward = ExtraWords.get().getReward();
            boolean shouldReward = ExtraWords.get().shouldReward();

            background.clearActions();
            background.setAlpha(0f);
            background.addAction(Actions.alpha(0.75f, duration));
            closeButton.clearActions();
            closeButton.setAlpha(0f);
            closeButton.addAction(Actions.delay(0.3f, Actions.fadeIn(duration)));
            title.clearActions();
            title.setPosition(width * 0.5f, height * 1.08f, Align.bottom);
            // Drops from just above the screen until its top edge sits at 1.12 of the screen
            // height, leaving its upper part above the screen edge.
            title.addAction(Actions.moveToAligned(width * 0.5f, height * 1.12f, Align.top, 0.5f, Interpolation.swingOut));
            basket.clearActions();
            basket.setScale(0f);
            basket.addAction(Actions.scaleTo(1f, 1f, 0.4f, Interpolation.swingOut));
            rewardSection.setReward(reward);
            rewardSection.clearActions();
            rewardSection.setAlpha(0f);
            // Starts slightly below its resting place (0.35 versus 0.375 of screen height) and
            // rises while fading in.
            rewardSection.setPositionX(0.48f, 0.35f, Align.center);
            rewardSection.addAction(Actions.delay(0.3f, Actions.parallel(
                Actions.fadeIn(duration),
                Actions.moveToAligned(width * 0.48f, height * 0.375f, Align.center, duration, Interpolation.sineOut)
            )));
            progressBar.clearActions();
            progressBar.setAlpha(0f);
            progressBar.setProgress(0f);
            // Fade-in starts after 0.1s and lasts 0.6s, while the fill animation from zero starts
            // at 0.3s, during the fade.
            progressBar.addAction(Actions.parallel(
                Actions.delay(0.1f, Actions.fadeIn(duration + 0.1f)),
                Actions.delay(0.3f, Actions.run(progressBar::showProgress))
            ));

            collectButton.setVisible(shouldReward);
            if (shouldReward) {
                collectButton.getRewardSection().setReward(reward);
                collectButton.clearActions();
                collectButton.setAlpha(0f);
                collectButton.addAction(Actions.delay(0.3f, Actions.fadeIn(duration)));
            }

            shareButton.setVisible(shouldReward);
            if (shouldReward) {
                // Share advertises the base plus the 50% share bonus, truncated: a reward of 25
                // shows 37.
                shareButton.getRewardSection().setReward((int) (reward * 1.5f));
                shareButton.clearActions();
                shareButton.setAlpha(0f);
                shareButton.addAction(Actions.delay(0.3f, Actions.fadeIn(duration)));
            }

            dismissButton.setVisible(!shouldReward);
            if (!shouldReward) {
                dismissButton.clearActions();
                dismissButton.setAlpha(0f);
                dismissButton.addAction(Actions.delay(0.3f, Actions.fadeIn(duration)));
            }
        }
    }

    /**
     * Displays a localized title image, hanging from two rope images placed relative to the
     * title's height.
     */
    private static class Title extends BaseWidgetGroup {

        private final Image ropeLeft;
        private final Image ropeRight;
        private final Image title;

        public Title() {
            ropeLeft = new Image("rope");
            addActor(ropeLeft);

            ropeRight = new Image("rope");
            addActor(ropeRight);

            title = new Image();
            addActor(title);

            updateTitle();
        }

        private void updateTitle() {
            // Builds a per-language texture key such as "extra-words-title-de" for code "de",
            // falling back to the English key when the skin has no region for the current
            // language.
            String key = String.format("%s-%s", "extra-words-title", Localization.getInstance().getLanguage().getCode());
            if (!AppSkin.getInstance().has(key, TextureRegion.class)) {
                key = "extra-words-title" + "-en";
            }
            title.setDrawable(key);
            // The new drawable can change the title's height, which the rope positions depend on,
            // so layout is redone.
            layout();
        }

        @Override
        public void layout() {
            super.layout();
            title.setSizeX(1f, -1f);
            title.setPositionX(0.5f, 0f, Align.bottom);

            ropeLeft.setSizeX(-1f, 1f);
            ropeLeft.setPositionX(0.08f, title.getHeight() * 0.9f);
            ropeRight.setSizeX(-1f, 1f);
            ropeRight.setPositionX(0.89f, title.getHeight() * 0.92f);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            updateTitle();
        }
    }

    /**
     * Transform is on so the scale actions from show() and hide() apply to the basket and its
     * label together.
     */
    private static class Basket extends BaseWidgetGroup {

        private final BaseWidgetGroup labelGroup;
        private final Label description;

        public Basket() {
            setBackground("extra-words-basket");
            setTransform(true);

            labelGroup = new BaseWidgetGroup();
            addActor(labelGroup);
            labelGroup.setTransform(true);
            // The label sits in its own transformed group so it can be tilted 1.8 degrees
            // clockwise to follow the basket artwork.
            labelGroup.setRotation(-1.8f);

            description = new Label(L.loc("game.extra_words.description"), Align.center, new Color(0x5c2303ff), "letter");
            labelGroup.addActor(description);
            description.setWrap(true);
            description.setShadowStyle(new Label.LabelShadowStyle(new Color(0xedab58ff), 0.04f, -0.04f));
        }

        @Override
        public void layout() {
            super.layout();
            // The description is sized relative to the basket, so it scales with it; wrapping
            // keeps longer translations inside that box.
            description.setSizeRelative(0.55f, 0.2f, this);

            labelGroup.setPositionX(0.555f, 0.88f, Align.center);
            description.setPositionX(0.5f, 0.5f, Align.center);
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);

            // The description was set once in the constructor, so it must be re-read here for a
            // language switch to show.
            description.setText(L.loc("game.extra_words.description"));
        }
    }

    /**
     * Shows a credit amount as a label to the left of a credits icon; used both as the overlay's
     * main amount and inside each reward button.
     */
    private static class RewardSection extends BaseWidgetGroup {

        private final Image creditsIcon;
        private final Label credits;

        public RewardSection() {
            creditsIcon = new Image("credits-icon");
            addActor(creditsIcon);

            credits = new Label(null, Align.right, Color.WHITE, "letter");
            addActor(credits);
            credits.setShadowStyle(new Label.LabelShadowStyle(new Color(0, 0, 0, 0.6f), 0.03f, -0.03f));
        }

        @Override
        public void layout() {
            super.layout();

            creditsIcon.setSizeX(-1f, 1f);
            // The icon is right-aligned at the section's right edge and the label takes the
            // remaining width to its left.
            creditsIcon.setPositionX(1f, 0.5f, Align.right);

            credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.7f);
            credits.setPositionX(creditsIcon.getX() * 0.9f, 0.5f, Align.right);
        }

        public void setReward(int amount) {
            // Prefixes a plus sign, so 25 shows as "+25".
            credits.setText('+', amount);
        }
    }

    /**
     * Progress bar with a centred "collected/required" caption over it.
     */
    private static class WordProgress extends ProgressBar {

        private final Label amount;

        public WordProgress() {
            super("blue");

            amount = new Label(Align.center, "letter");
            addActor(amount);
            amount.setShadowStyle(new Label.LabelShadowStyle(Color.BLACK, 0.03f, -0.03f));
        }

        @Override
        public void layout() {
            super.layout();
            amount.setSizeX(0.5f, 0.45f);
            amount.setPositionX(0.5f, 0.55f, Align.center);
        }

        /**
         * Re-reads both counts from ExtraWords each time, so calling it after setProgress(0f)
         * replays the fill from empty to the current ratio.
         */
        public void showProgress() {
            int currentlyCollectedWords = ExtraWords.get().getCurrentlyCollectedWords();
            int currentlyRequiredWords = ExtraWords.get().getCurrentlyRequiredWords();

            // Ratio of collected to required words, clamped to a full bar: 7 of 10 gives 0.7, and
            // 12 of 10 gives 1.
            setProgress(currentlyCollectedWords > currentlyRequiredWords ? 1f : (float) currentlyCollectedWords / currentlyRequiredWords, true);
            amount.setText(currentlyCollectedWords, '/', currentlyRequiredWords);
        }
    }

    /**
     * Text button that also carries a RewardSection showing how much it pays out.
     */
    private static class RewardButton extends TextButton {

        private final float rewardX;
        private final RewardSection rewardSection;

        public RewardButton(String type) {
            super(null, type);

            // On the facebook-styled button the amount sits at a third of the width instead of
            // centred.
            rewardX = type.equals("facebook") ? 0.33f : 0.5f;

            rewardSection = new RewardSection();
            addActor(rewardSection);
        }

        public RewardSection getRewardSection() {
            return rewardSection;
        }

        @Override
        public void layout() {
            super.layout();
            rewardSection.setSizeX(0.4f, 0.25f);
            // The amount is anchored by its bottom edge at 16% of the button's height.
            rewardSection.setPositionX(rewardX, 0.16f, Align.bottom);
        }
    }
}
