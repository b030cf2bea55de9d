/*
 * Plays the full-screen chapter complete celebration and pays the chapter reward. show(nextLevel)
 * works out the finished chapter from the level before nextLevel, resets every part through
 * hide(), and then starts timed entrance actions for the sky, sun, hills, banner, reward and the
 * two buttons. Either button leads to startNextLevel, which adds a share bonus if a share
 * succeeded and plays the credits animation in the status bar. It then asks the LevelTransitioner
 * to load nextLevel and hides the overlay. The nested Banner, RewardSection and ShareButton
 * classes handle the localized title art, the "+amount" credit display and the share button with
 * its own reward badge.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public class ChapterCompleteAnimation extends BaseWidgetGroup {

  private final Image background;
  private final Image sun;
  private final Image sky;
  private final Image green;
  private final Banner banner;
  private final RewardSection rewardSection;
  private final ShareButton shareButton;
  private final TextButton continueButton;
  private final LevelTransitioner levelTransitioner;
  /**
   * Both values are set in show() and read again when a button is pressed.
   */
  private int nextLevel, completedChapter;

  public ChapterCompleteAnimation(LevelTransitioner transitioner) {
    levelTransitioner = transitioner;

    background = new Image("fill");
    addActor(background);
    background.setColor(0, 0, 0, 0);
    // A no-op click listener on the touchable fill makes the overlay take touches, so taps do not
    // reach the screen beneath it.
    background.setTouchable(Touchable.enabled);
    background.addListener(new ClickListener());

    sky = new Image("chapter-sky");
    addActor(sky);

    sun = new Image("chapter-sun");
    addActor(sun);

    green = new Image("chapter-green");
    addActor(green);
    green.setTouchable(Touchable.disabled);

    banner = new Banner();
    addActor(banner);

    rewardSection = new RewardSection();
    addActor(rewardSection);

    shareButton = new ShareButton();
    addActor(shareButton);

    continueButton = new TextButton(L.loc("dialog.continue"), "green");
    addActor(continueButton);

    setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    setTouchable(Touchable.enabled);
    // hide() fades out only the background and hides the group once the fade ends;
    // setVisible(false) makes the overlay hidden right away at creation.
    hide();
    setVisible(false);

    shareButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        share();
      }
    });

    continueButton.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeListener.ChangeEvent event, Actor actor) {
        startNextLevel(false);
      }
    });
  }

  private void hide() {
    // Clearing actions stops any entrance action still running, including the sun's endless spin,
    // so a later show() begins from a clean state.
    background.clearActions();
    background.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.visible(false), Actions.run(() -> setVisible(false))));

    sky.clearActions();
    sky.setVisible(false);

    this.sun.clearActions();
    this.sun.setVisible(false);

    green.clearActions();
    green.setVisible(false);

    banner.clearActions();
    banner.setVisible(false);

    rewardSection.clearActions();
    rewardSection.setVisible(false);

    shareButton.clearActions();
    shareButton.setVisible(false);

    continueButton.clearActions();
    continueButton.setVisible(false);
  }

  private void resetMusicVolume() {
    AudioManager.getInstance().getMusic("background").setVolume(1);
  }

  private void share() {
    SocialManager.getInstance().share(SocialNetwork.Facebook, false, shareResult -> {
      if(shareResult == ShareResult.Done)
        startNextLevel(true);
      else if(shareResult == ShareResult.Failed)
        NotificationUtils.showNotification(AppNotification.NotificationType.Warning,
          L.loc("notification.error.share"));
    });
  }

  private void startNextLevel(boolean shared) {
    // Both buttons stay disabled until the next show, so the reward is paid once.
    shareButton.setTouchable(Touchable.disabled);
    continueButton.setTouchable(Touchable.disabled);

    int reward = Chapters.getChapterCompleteReward(completedChapter);
    // For example, a chapter reward of 50 plus a successful share gives 50 + 20 = 70 credits.
    if(shared)
      reward += getShareReward();

    rewardSection.addAction(Actions.fadeOut(0.3f));

    ((StatusBar) Navigation.getInstance().getNavigationBar()).showEarnCreditsAnimation(reward,
      rewardSection.localToStageCoordinates(new Vector2()));

    // The level transition starts 0.4 s after the press, and the overlay begins its 0.3 s fade
    // about 0.62 s after that, once the new level is under way.
    addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(() -> transitionToNextLevel()), Actions.delay(0.5f + 0.04f + 0.08f),
      Actions.run(() -> hide())));
  }

  private void transitionToNextLevel() {
    levelTransitioner.transitionToLevel(nextLevel);
  }

  @Override
  public void layout() {
    super.layout();

    background.setSizeX(1.1f, 1.1f);
    background.setPositionX(0.5f, 0.5f, Align.center);

    sky.setSizeX(0.55f, -1);
    sky.setPositionX(0.5f, 0.64f, Align.center);
    sky.setOrigin(Align.center);

    sun.setSizeX(0.69f, -1);
    sun.setPositionX(0.73f, 0.71f, Align.center);
    sun.setOrigin(Align.center);

    green.setSizeX(1, -1);
    green.setOrigin(Align.center);

    banner.setSizeX(1, -1);
    banner.setOrigin(Align.center);

    rewardSection.setSizeX(0.3f, 0.05f);
    rewardSection.setPositionX(0.5f, 0.47f, Align.center);

    shareButton.setSizeX(-1, 0.11f);

    continueButton.setSizeX(-1, 0.11f);
  }

  @Override
  public void onLanguageChanged(Language language) {
    super.onLanguageChanged(language);

    continueButton.setText(L.loc("dialog.continue"));
  }

  private int getShareReward() {
    return 20;
  }

  public void show(int nextLevel) {
    this.nextLevel = nextLevel;
    completedChapter = Chapters.getChapterForLevel(nextLevel - 1);

    // Layout runs first so the parts have their sizes before the positioning calls below rely on
    // them.
    layout();

    hide();
    setVisible(true);

    // Music drops to 70 % while the chapter sound plays and goes back to full volume after 2.8 s.
    AudioManager.getInstance().getMusic("background").setVolume(0.7f);
    AudioManager.getInstance().playSound("chapter_complete");
    addAction(Actions.delay(2.8f, Actions.run(() -> resetMusicVolume())));

    background.clearActions();
    background.setVisible(true);
    background.setAlpha(0);
    background.addAction(Actions.alpha(0.6f, 0.5f));

    green.setVisible(true);
    green.setScale(0);
    // The hills start at 40 % height with scale 0 and grow while rising to 55 %.
    green.setPositionX(0.5f, 0.4f, Align.center);
    green.addAction(Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.55f, Align.center, 0.9f, Interpolation.pow3Out),
      getParent()), Actions.scaleTo(1, 1, 0.7f, Interpolation.swingOut)));

    sky.setVisible(true);
    sky.setScale(0);
    sky.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(1, 1, 0.5f, Interpolation.pow4Out)));

    sun.setVisible(true);
    sun.setAlpha(0);
    // A full turn every 14 s that never ends on its own; only hide() stops it.
    sun.addAction(Actions.forever(Actions.rotateBy(-360, 14)));
    sun.addAction(Actions.sequence(Actions.delay(0.6f), Actions.alpha(0.89f, 0.5f)));

    banner.setVisible(true);
    // Transform must be on for the banner's scale to apply to its child title image as well.
    banner.setTransform(true);
    banner.setScale(0);
    banner.setPositionX(0.5f, 0.8f, Align.center);
    banner.addAction(Actions.delay(0.4f,
      Actions.parallel(Actions.relative(Actions.moveToAligned(0.5f, 0.66f, Align.center, 0.5f, Interpolation.pow3Out), getParent()),
        Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut))));

    rewardSection.setReward(Chapters.getChapterCompleteReward(completedChapter));
    rewardSection.setVisible(true);
    rewardSection.setAlpha(0);
    rewardSection.addAction(Actions.delay(1.2f, Actions.fadeIn(0.5f)));

    shareButton.getRewardSection().setReward(getShareReward());
    this.shareButton.setVisible(true);
    shareButton.setTouchable(Touchable.enabled);
    shareButton.setAlpha(0);
    shareButton.setPositionX(0.5f, 0.23f, Align.center);
    // Both buttons start 0.1 of the height below their final place, wait 1.5 s, then slide up for
    // 0.8 s while fading in 0.1 s later, for example from 0.23 to 0.33.
    shareButton.addAction(Actions.delay(1.5f,
      Actions.parallel(Actions.delay(0.1f, Actions.fadeIn(0.5f)), Actions.relative(Actions.moveToAligned(0.5f, 0.33f, Align.center,
        0.8f, Interpolation.sineOut), this))));

    continueButton.setVisible(true);
    continueButton.setTouchable(Touchable.enabled);
    continueButton.setAlpha(0);
    continueButton.setPositionX(0.5f, 0.08f, Align.center);
    continueButton.addAction(Actions.delay(1.5f,
      Actions.parallel(Actions.delay(0.1f, Actions.fadeIn(0.5f)), Actions.relative(Actions.moveToAligned(0.5f, 0.18f, Align.center,
        0.8f, Interpolation.sineOut), this))));

    toFront();
  }

  private static class Banner extends BaseWidgetGroup {

    private final Image text;

    public Banner() {
      setBackground("chapter-banner");
      text = new Image();
      addActor(text);
      updateTitle();
    }

    private void updateTitle() {
      String localizedTitle = "chapter-text-" + Localization.getInstance().getLanguage().getCode();
      // Languages with no title texture in the skin fall back to the English artwork.
      if(!AppSkin.getInstance().has(localizedTitle, TextureRegion.class))
        localizedTitle = "chapter-text-en";

      text.setDrawable(localizedTitle);
    }

    @Override
    public void layout() {
      super.layout();
      text.setSizeX(0.63f, -1);
      text.setPositionX(0.5f, 0.7f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
      super.onLanguageChanged(language);
      updateTitle();
    }
  }

  private static class RewardSection extends BaseWidgetGroup {

    private final Image creditsIcon;
    private final Label credits;

    public RewardSection() {
      creditsIcon = new Image("credits-icon");
      addActor(creditsIcon);

      credits = new Label(Align.right, Color.WHITE);
      addActor(credits);
      credits.setShadowStyle(new Label.LabelShadowStyle());
    }

    @Override
    public void layout() {
      super.layout();

      creditsIcon.setSizeX(-1, 1);
      creditsIcon.setPositionX(1, 0.5f, Align.right);

      // The label takes the width left over beside the icon, and its right edge stops at 90 % of
      // the icon's x, which leaves a small gap before the icon.
      credits.setSizeX(getWidth() - creditsIcon.getWidth(), 0.7f);
      credits.setPositionX(creditsIcon.getX() * 0.9f, 0.5f, Align.right);
    }

    public void setReward(int reward) {
      // For example, a reward of 20 shows as "+20".
      credits.setText('+', reward);
    }
  }

  private static class ShareButton extends TextButton {

    private final RewardSection rewardSection;

    public ShareButton() {
      super(L.loc("game.win.chapter.share"), "facebook");

      TextButtonStyle style = new TextButtonStyle((TextButtonStyle) getStyle());
      style.padding = true;
      style.bottom = 0.15f;
      setStyle(style);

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
      // The badge sits in the lower left part of the button, with its bottom at 17 % of the
      // button's height.
      rewardSection.setPositionX(0.33f, 0.17f, Align.bottom);
    }

    @Override
    public void onLanguageChanged(Language language) {
      super.onLanguageChanged(language);
      setText(L.loc("game.win.chapter.share"));
    }
  }

}
