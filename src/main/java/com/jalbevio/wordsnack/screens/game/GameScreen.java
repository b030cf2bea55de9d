/*
 * Runs one word-puzzle level. loadLevel or loadCustomLevel fills the board and letter box from a
 * LevelProgress. Letters the player picks build up in currentWord, and checkWordCompletion matches
 * the result against the level's words and the extra-word list, then hands out rewards and
 * completion animations. willShow and onLanguageChanged both go through loadLevel. setupStage must
 * run before any load or layout, because it creates every actor those methods use. Follow-up
 * dialogs and animations are queued as delayed stage actions rather than run at once.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.events.EventManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.level.Chapters;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.scene.dialogs.GameCompletionDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.BackgroundScreen;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.ExtraWords;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.LevelTracker;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardBonus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;
import com.jalbevio.wordsnack.util.CrossPromo;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.mobile.SocialNetwork;

public class GameScreen extends BackgroundScreen {
    private AskFriendsButton askFriendsButton;
    private CrossPromoButton crossPromoButton;
    private ExtraWordsButton extraWordsButton;
    private GameBoard gameBoard;
    private LetterBox letterBox;
    private GameFooter footer;
    /**
     * Letters picked so far. Each change is mirrored in the board's word display and the game
     * line, always while holding this builder's lock, so the three stay in step.
     */
    private final StringBuilder currentWord = new StringBuilder();
    private LevelProgress levelProgress;
    /**
     * Set only by loadLevel, so it stays null if a custom level is loaded first; useHint checks
     * for that.
     */
    private LevelTracker levelTracker;
    /**
     * Not added to the stage as an actor, so render draws it and dispose frees it explicitly.
     */
    private GameLine gameLine;
    // Use this to launch a new custom level instead of progressing in the game
    private Level nextCustomLevel;

    /**
     * A chapter animation takes precedence over the custom-level one, and in that case
     * nextCustomLevel stays set for a later completion.
     */
    private void completeLevel(boolean chapterComplete) {
        StatusBar statusBar = (StatusBar) Navigation.getInstance().getNavigationBar();

        if (chapterComplete) {
            statusBar.showChapterCompleteAnimation(levelProgress.level());
        } else if (nextCustomLevel != null) {
            statusBar.showLevelCompleteAnimation(nextCustomLevel);
            nextCustomLevel = null;
        } else {
            statusBar.showLevelCompleteAnimation(levelProgress.level());
        }
    }

    private void saveLevelTracker() {
        Settings.getInstance().setLevelTracker(levelTracker);
    }

    protected void addLetterToWord(Letter letter) {
        synchronized (currentWord) {
            currentWord.append(letter.getCharacter());
            gameBoard.getWordDisplay().addLetter(letter.getCharacter());
            gameLine.addLetter(letter);
        }
    }

    protected void checkLevelCompletion() {
        if (levelProgress.isLevelCompleted()) {
            // The last level also queues the game-completion dialog; its 4 s delay lets the 1 s
            // level animation play first.
            if (levelProgress.level() == LevelManager.getInstance().getLevelCount()) {
                stage.addAction(Actions.delay(4f, Actions.run(() -> DialogManager.getInstance().showDialog(GameCompletionDialog.class))));
            }
            // Read before PlayerStatus.completeLevel() is called and captured for the delayed
            // lambda, so later changes to the progress cannot alter which animation is chosen.
            boolean completedChapter = Chapters.shouldRewardChapterComplete(levelProgress.level());
            PlayerStatus.getInstance().completeLevel();
            // Delay the completion animation a bit
            stage.addAction(Actions.delay(1f, Actions.run(() -> completeLevel(completedChapter))));
        }
    }

    /**
     * Returns true for any recognised word, whether it is new or repeated and whether it is a
     * level word or an extra word. Returns false only for unknown strings, so the caller can tell
     * valid attempts from misses.
     */
    protected boolean checkWordCompletion() {
        synchronized (currentWord) {
            String s = currentWord.toString();
            WordStatus wordStatus = levelProgress.findWord(s);
            if (wordStatus != null) {
                if (!wordStatus.completed) {
                    levelProgress.completeWord(wordStatus);
                    Word word = gameBoard.completeWord(wordStatus.word);
                    // Hints used take stars away: a 3-star word found after 1 hint earns 2 × the
                    // StarLetter reward, and with 3 or more hints it earns nothing.
                    int stars = word.getStars() - wordStatus.hints;
                    if (stars > 0) {
                        int reward = Earnable.StarLetter.getReward() * stars;
                        // The centre of the word in stage coordinates, used as the start point of
                        // the credits animation.
                        Vector2 position = word.localToStageCoordinates(new Vector2(word.getWidth() / 2f, word.getHeight() / 2f));
                        ((StatusBar) Navigation.getInstance().getNavigationBar()).showEarnCreditsAnimation(reward, position);
                    }
                    checkLevelCompletion();
                } else {
                    NotificationUtils.showNotification(AppNotification.NotificationType.Info,
                            L.loc("notification.game.word"));
                }
                return true;
            } else if (ExtraWords.get().isExtraWord(s)) {
                if (!ExtraWords.get().isExtraWordFound(s)) {
                    ExtraWords.get().setNewExtraWord(s);
                    gameBoard.getWordDisplay().animateExtraWord();
                    String sound = "extra_word";
                    // When a reward is due, the reward sound replaces the normal one and the
                    // button's reward animation starts after 1 s.
                    if (ExtraWords.get().shouldReward()) {
                        sound = "extra_word_reward";
                        stage.addAction(Actions.delay(1f, Actions.run(extraWordsButton::startRewardAnimation)));
                    } else if (ExtraWords.get().getTotalFoundExtraWords() == 1) {
                        extraWordsButton.setAlpha(0f);
                        extraWordsButton.setVisible(true);
                        extraWordsButton.addAction(Actions.fadeIn(0.4f));
                        stage.addAction(Actions.delay(1f, Actions.run(() ->
                                DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_EXTRA_WORDS))));
                    }
                    AudioManager.getInstance().playSound(sound);
                } else {
                    // Repeated extra word: only a bubble on the button.
                    extraWordsButton.showBubble();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * animate is passed through to decide whether the word display fades out or disappears at
     * once.
     */
    protected void clearWord(boolean animate) {
        synchronized (currentWord) {
            currentWord.setLength(0);
            gameBoard.getWordDisplay().hide(animate);
            gameLine.clearLine();
        }
    }

    @Override
    public void didShow() {
        super.didShow();
        EventManager.getInstance().runStartActions();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (gameLine != null) gameLine.dispose();
    }

    public ExtraWordsButton getExtraWordsButton() {
        return extraWordsButton;
    }

    public GameBoard getGameBoard() {
        return gameBoard;
    }

    public GameLine getGameLine() {
        return gameLine;
    }

    public LetterBox getLetterBox() {
        return letterBox;
    }

    @Override
    public boolean hasBannerAd() {
        // Reads the player's main progress, not the levelProgress field, so a custom level does
        // not change whether a banner is shown.
        return PlayerStatus.getInstance().getLevelProgress().level() >= RemoteConfig.getInstance().getFirstBannerLevel()
                || PlayerStatus.getInstance().hasCompletedAllLevels();
    }

    @Override
    public boolean keyDown(int keycode) {

        Navigation navigation = Navigation.getInstance();

        // Debug keys apply only for super users on desktop. LEFT and RIGHT step the level and show
        // its animation; RIGHT stops at getLevelCount() - 1.
        if (Debug.isSuperUser() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            int currentLevel = levelProgress.level();
            StatusBar statusBar = (StatusBar) navigation.getNavigationBar();
            if (keycode == Input.Keys.LEFT && currentLevel > 1) {
                levelProgress.setLevel(currentLevel - 1);
                levelProgress.store();
                statusBar.showLevelCompleteAnimation(currentLevel - 1);
            } else if (keycode == Input.Keys.RIGHT && currentLevel < LevelManager.getInstance().getLevelCount() - 1) {
                levelProgress.setLevel(currentLevel + 1);
                levelProgress.store();
                statusBar.showLevelCompleteAnimation(currentLevel + 1);
            } else if (keycode == Input.Keys.C) {
                statusBar.showChapterCompleteAnimation(currentLevel);
            } else if (keycode == Input.Keys.R) {
                RewardStatus.getInstance().showRateAppDialog(true);
            } else if (keycode == Input.Keys.UP) {
                Localization localization = Localization.getInstance();
                Language[] languages = Language.values();
                // ArrayUtils.indexOf gives -1 if the language is not found; UP then moves to index
                // 0.
                int index = ArrayUtils.indexOf(languages, localization.getLanguage());
                // Wraps around: with 3 languages, UP from index 2 goes to 0.
                if (index + 1 >= languages.length) index = 0;
                else index++;
                Language language = languages[index];
                GraphicsLocalizer.changeLanguage(language);
                Debug.log("Changed language to " + language);
            } else if (keycode == Input.Keys.DOWN) {
                Localization localization = Localization.getInstance();
                Language[] languages = Language.values();
                int index = ArrayUtils.indexOf(languages, localization.getLanguage());
                // Wraps around: DOWN from index 0 goes to the last language; a -1 from indexOf
                // also ends there.
                if (index - 1 < 0) index = languages.length - 1;
                else index--;
                Language language = languages[index];
                GraphicsLocalizer.changeLanguage(language);
                Debug.log("Changed language to " + language);
            }
        }

        // Back or Escape first closes an open extra-words overlay and consumes the key; otherwise
        // super handles it.
        if (navigation.isInputEnabled() &&
                (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) &&
                ((StatusBar) navigation.getNavigationBar()).getExtraWordsOverlay().isShown()) {
            ((StatusBar) navigation.getNavigationBar()).getExtraWordsOverlay().hide();
            return true;
        }

        return super.keyDown(keycode);
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        int insetTop = Gdx.graphics.getSafeInsetTop();
        int insetBottom = Gdx.graphics.getSafeInsetBottom();

        // Only 90 % of the top safe inset is added to the status bar height.
        float barHeight = StatusBar.HEIGHT() + insetTop * 0.9f;
        // Stays 0 without a banner, so the footer then sits on the bottom edge.
        float bannerGap = 0;
        if (hasBannerAd()) {
            bannerGap = AdManager.getInstance().getBannerHeight() + insetBottom;
        }
        float maxGameBoardSpace = Gdx.graphics.getHeight() / 2 - barHeight;

        gameBoard.setSizeX(1f, -1f);
        // The board is first sized to the full width. If it then takes more than half the screen
        // minus the bar, it is resized by height instead: on a 2000 px screen with a 150 px bar,
        // the limit is 850 px.
        if (gameBoard.getHeight() > maxGameBoardSpace) {
            gameBoard.setSizeX(-1, maxGameBoardSpace);
        }
        gameBoard.setPositionX(0.5f, Gdx.graphics.getHeight() - barHeight * 0.8f, Align.top);

        // Footer height is 19 % of the screen minus 40 % of the bottom inset, placed on top of the
        // banner gap.
        footer.setSizeX(1f, Gdx.graphics.getHeight() * 0.19f - insetBottom * 0.4f);
        footer.setPosition(0, bannerGap);

        // The letter box gets 45 % of the screen height minus the banner and part of the footer,
        // and sits above both.
        letterBox.setSizeX(0.9f, Gdx.graphics.getHeight() * 0.45f - bannerGap - footer.getHeight() * 0.15f);
        letterBox.setPositionX(0.5f, bannerGap + footer.getHeight() * 0.2f + insetTop * 0.7f, Align.bottom);

        gameLine.layout();

        // Shared height of the side icons: 47 % of the screen plus the bottom inset.
        float iconY = Gdx.graphics.getHeight() * 0.47f + insetBottom;

        askFriendsButton.setSizeX(0.14f, -1);
        askFriendsButton.setPositionX(0.98f, iconY, Align.right);

        extraWordsButton.setSizeX(0.14f, -1);
        extraWordsButton.setPositionX(0.02f, iconY, Align.left);

        crossPromoButton.setSizeX(0.15f, -1);
        crossPromoButton.setOrigin(Align.center);
        // Placed 1.4 button heights below askFriendsButton, so that button must be sized first.
        crossPromoButton.setPositionX(0.98f, iconY - askFriendsButton.getHeight() * 1.4f, Align.right);
    }

    public void loadCustomLevel(Level level) {
        gameBoard.reset();
        // A separate progress object, so the player's main progress is not touched. levelTracker
        // is not changed here.
        levelProgress = PlayerStatus.getInstance().createCustomLevelProgress();
        levelProgress.startLevel(level.getNr(), level);
        ((StatusBar) Navigation.getInstance().getNavigationBar()).updateLevel();
        gameBoard.setup(levelProgress.getWordStatuses(), levelProgress.getStars());
        letterBox.setupLetters(levelProgress.getCharacters());
        askFriendsButton.setVisible(false);
        extraWordsButton.setVisible(false);
        crossPromoButton.setVisible(false);
        // Hides the hint price and stops the icon wobble.
        footer.getHintButton().optimizeForMarketing();
    }

    public void loadLevel(int level) {
        int levelCount = LevelManager.getInstance().getLevelCount();
        // A level past the last one is replaced by a random level from 1 to count − 1 (both
        // inclusive). For example, with 500 levels a request for 501 gives one of 1..499.
        if (level > levelCount) level = MathUtils.random(1, levelCount - 1);

        gameBoard.reset();
        levelProgress = PlayerStatus.getInstance().getLevelProgress();
        // The stored progress is continued only if it is for this same level and already started.
        // Otherwise the level restarts, a start event is sent and a new tracker is created.
        boolean continuedLevel = levelProgress.level() == level && levelProgress.isLevelStarted();
        if (!continuedLevel) {
            levelProgress.startLevel(level);
            Events.levelStarted(level);
            levelTracker = new LevelTracker(
                    level,
                    Localization.getInstance().getLanguage(),
                    PlayerStatus.getInstance().getAvailableCredits());
            saveLevelTracker();
        } else {
            // A continued level restores the saved tracker. If none was saved, a new one is made
            // with the current language and credits.
            levelTracker = Settings.getInstance().getLevelTracker();
            if (levelTracker == null) {
                levelTracker = new LevelTracker(
                        level,
                        Localization.getInstance().getLanguage(),
                        PlayerStatus.getInstance().getAvailableCredits());
                saveLevelTracker();
            }
        }
        ((StatusBar) Navigation.getInstance().getNavigationBar()).updateLevel();
        gameBoard.setup(levelProgress.getWordStatuses(), levelProgress.getStars());
        letterBox.setupLetters(levelProgress.getCharacters());

        askFriendsButton.setVisible(true);
        askFriendsButton.setLevel(level);

        // The extra-words button appears once the feature is available and either a word has
        // already been found or the level is 8 or higher.
        extraWordsButton.setVisible(ExtraWords.isAvailable() &&
                (ExtraWords.get().getTotalFoundExtraWords() > 0 || level >= 8));

        if (ExtraWords.get().shouldReward()) extraWordsButton.startRewardAnimation();

        crossPromoButton.setVisible(CrossPromo.shouldShowButton(level));

        final int loadedLevel = level;
        // One second after loading, two independent chains run, so each may open a dialog. The
        // first chain is skipped once all levels are done. It shows the welcome tutorial on level
        // 1 or the hints tutorial on level 4, each once. Otherwise it shows the rate prompt or a
        // share request.
        gameBoard.addAction(Actions.delay(1f, Actions.run(() -> {
            if (!PlayerStatus.getInstance().hasCompletedAllLevels()) {
                if (loadedLevel == 1 && !Settings.getInstance().hasShowedTutorial(true)) {
                    Settings.getInstance().setShowedTutorial(true);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_WELCOME);
                } else if (loadedLevel == 4 && !Settings.getInstance().hasShowedTutorial(false)) {
                    Settings.getInstance().setShowedTutorial(false);
                    DialogManager.getInstance().showDialog(TutorialDialog.class).setContent(TutorialDialog.Content.TUTORIAL_HINTS);
                } else if (RewardStatus.getInstance().shouldShowRateApp(loadedLevel)) {
                    RewardStatus.getInstance().showRateAppDialog(true);
                } else {
                    SocialManager.getInstance().askShare();
                }
            }
            RewardBonus bonus = RewardStatus.getInstance().getBonus();
            // Second chain: the remove-ads prompt, else the daily bonus when it is ready (from
            // level 8, or earlier once a bonus has been collected), else from level 12 a
            // notification request.
            if (AdManager.getInstance().shouldAskToRemoveAds(loadedLevel)) {
                AdManager.getInstance().askToRemoveAds();
            } else if ((loadedLevel > 7 || !bonus.hasNeverCollected()) && bonus.isBonusReady()) {
                DialogManager.getInstance().showDialog(DailyBonusDialog.class);
            } else if (loadedLevel >= 12) {
                PushNotifications.askForNotifications();
            }
        })));
    }

    @Override
    protected void onBannerHeightChanged(float height) {
        super.onBannerHeightChanged(height);
        // gameBoard is null before setupStage, so a banner change that early skips layout.
        if (gameBoard != null) layout();
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Reloads the player's main level, which also replaces any custom level on screen.
        loadLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }

    @Override
    public void pause() {
        super.pause();
        // Clears the letter selection so a drag in progress does not survive the pause.
        letterBox.clearSelection();
    }

    protected void removeLastLetter() {
        synchronized (currentWord) {
            // Does nothing on an empty word.
            if (currentWord.length() > 0) {
                currentWord.deleteCharAt(currentWord.length() - 1);
                gameBoard.getWordDisplay().removeLastLetter();
                gameLine.removeLastLetter();
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Drawn after the stage with the stage camera, so the line uses the same coordinates as
        // the actors.
        gameLine.draw(stage.getCamera());
    }

    @Override
    public void resume() {
        super.resume();
        RewardBonus bonus = RewardStatus.getInstance().getBonus();
        // Same daily-bonus condition as in loadLevel, with an extra check that stops the dialog
        // from being opened a second time.
        if ((PlayerStatus.getInstance().getLevelProgress().level() > 7 || !bonus.hasNeverCollected())
                && bonus.isBonusReady() && !DialogManager.getInstance().getDialog(DailyBonusDialog.class).isShown()) {
            DialogManager.getInstance().showDialog(DailyBonusDialog.class);
        }
    }

    public void setNextCustomLevel(Level nextCustomLevel) {
        this.nextCustomLevel = nextCustomLevel;
    }

    @Override
    public void setupStage() {
        super.setupStage();
        addActor(gameBoard = new GameBoard());
        addActor(letterBox = new LetterBox());
        addActor(footer = new GameFooter());
        addActor(askFriendsButton = new AskFriendsButton());
        addActor(extraWordsButton = new ExtraWordsButton());
        addActor(crossPromoButton = new CrossPromoButton());
        addLabel(footer.getHintButton().getLabel());
        addLabel(askFriendsButton.getLabel());
        addLabel(extraWordsButton.getLabel());
        gameLine = new GameLine();
        // A signUp event is sent only when the connection both succeeded and is connected.
        FacebookManager.getInstance().registerConnectListener((success, connected) -> {
            if (success && connected) {
                Events.signUp(SocialNetwork.Facebook);
            }
        });
    }

    protected void shuffleLetters() {
        letterBox.shuffleLetters();
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // The game line gets the touch before super, on drag and on release.
        gameLine.touchDragged(screenX, screenY);
        return super.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        gameLine.touchUp();
        return super.touchUp(screenX, screenY, pointer, button);
    }

    protected void useHint() {
        // Without enough credits the shop opens instead.
        if (PlayerStatus.getInstance().getAvailableCredits() >= RemoteConfig.getInstance().getHintCost()) {
            AudioManager.getInstance().playSound("hint");
            // A negative index means no word received a hint. levelTracker still counts the hint
            // in that case.
            int wordIndex = gameBoard.useHint();
            if (levelTracker != null) levelTracker.hintsUsed++;
            if (wordIndex >= 0) {
                PlayerStatus.getInstance().useHint(levelProgress.level(), wordIndex, gameBoard.getWordCount());
                WordStatus wordStatus = levelProgress.getWordStatus(wordIndex);
                // Once every letter of a word has been hinted, it is completed like a guessed
                // word, but without the star reward from checkWordCompletion.
                if (wordStatus.hints >= wordStatus.word.length()) {
                    levelProgress.completeWord(wordStatus);
                    gameBoard.completeWord(wordStatus.word);
                    checkLevelCompletion();
                }
            }
        } else {
            DialogManager.getInstance().showDialog(ShopDialog.class);
        }
    }

    @Override
    public void willShow() {
        super.willShow();
        loadLevel(PlayerStatus.getInstance().getLevelProgress().level());
    }
}
