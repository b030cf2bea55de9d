package com.jalbevio.wordsnack.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.CrossPromoButton;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.Word;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the button for the other game shows from level 10, in the languages the remote config
 * names, until it has been shown 30 times (a touch counts 5); a touch opens that game's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    @Test
    public void theButtonAppearsAtLevelTenInAPromotedLanguageAndOpensTheStore() throws Exception {
        GameHost host = startAt(9);
        assertFalse(button().isVisible());
        remoteConfigPromotesIn("en");
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(10).getWords());
        swipeAll(host);
        host.framesUntil(() -> boardWords().equals(next), 600).seconds(1);
        assertTrue(button().isVisible());
        assertEquals(1, Settings.getInstance().getCrossPromoButtonLevels());

        host.tap(button());
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalbevio.wordpark", store.getDataString());
        assertEquals(1 + 5, Settings.getInstance().getCrossPromoButtonLevels());
    }

    @Test
    public void theButtonStaysHiddenInOtherLanguagesAndAfterThirtyShows() throws Exception {
        GameHost host = startAt(10);
        assertFalse("English is not promoted by default", button().isVisible());
        assertEquals(0, Settings.getInstance().getCrossPromoButtonLevels());

        remoteConfigPromotesIn("en");
        int shown = 0;
        for (int i = 0; i < 40; i++) if (CrossPromo.shouldShowButton(10)) shown++;
        assertEquals(30, shown);
        assertFalse(CrossPromo.shouldShowButton(10));
        assertFalse(CrossPromo.shouldShowButton(9));
    }

    private static CrossPromoButton button() {
        for (Actor actor : GameHost.screen().stage.getActors()) if (actor instanceof CrossPromoButton) return (CrossPromoButton) actor;
        throw new AssertionError("no cross promo button");
    }

    /** What a fetch of the remote config does: AndroidFirebaseRemoteConfigService sets the RemoteConfig field. */
    private static void remoteConfigPromotesIn(String... languages) throws ReflectiveOperationException {
        Field field = RemoteConfig.class.getDeclaredField("crossPromoLanguages");
        field.setAccessible(true);
        field.set(RemoteConfig.getInstance(), languages);
    }

    /** The words the board of the game screen holds, in order. */
    private static List<String> boardWords() {
        List<String> words = new ArrayList<>();
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word) words.add(((Word) actor).getStatus().word);
        return words;
    }

    private static void swipeAll(GameHost host) {
        for (WordStatus word : new ArrayList<>(PlayerStatus.getInstance().getLevelProgress().getWordStatuses())) swipe(host, word.word);
    }

    // ---- helpers: start with consent given (LaunchTest's pattern), close and start again, swipe

    /** A player who has given consent and started the game before comes back at the given level. */
    private static GameHost startAt(int level) {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        // a returning player who has answered the ad options and taken today's bonus
        Settings.getInstance().setShowedAdOptionsDialog();
        RewardStatus.getInstance().getBonus().collectBonus(0);
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted() && stored(Settings.class).hasShowedAdOptionsDialog()
                && stored(PlayerStatus.class).getLevelProgress().level() == level);
    }

    /** Once the game has stored and flushed what the player did, the player closes the app and starts it again. */
    private static GameHost relaunch(GameHost host, BooleanSupplier saved) {
        host.framesUntil(saved, 600).finish();
        return GameHost.launch().framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    /** What the game has stored, read back as a relaunched game reads it. */
    private static <T> T stored(Class<T> type) {
        return StorageManager.getInstance().get(type);
    }

    private static LetterBox letterBox() {
        return ((GameScreen) GameHost.screen()).getLetterBox();
    }

    /** The wheel's letters that spell the word, each used once. */
    private static List<Letter> letters(String word) {
        List<Letter> path = new ArrayList<>();
        for (char c : word.toUpperCase().toCharArray())
            for (Letter letter : letterBox().getLetters())
                if (letter.getCharacter() == c && !path.contains(letter)) {
                    path.add(letter);
                    break;
                }
        assertEquals(word, word.length(), path.size());
        return path;
    }

    private static void swipe(GameHost host, String word) {
        drag(host, letters(word));
    }

    /** Finger down on the first letter, over the others, up on the last, a frame after each. */
    private static void drag(GameHost host, List<Letter> path) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.size(); i++) touch(host, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, down, path.get(i));
        touch(host, MotionEvent.ACTION_UP, down, path.get(path.size() - 1));
    }

    private static void touch(GameHost host, int action, long down, Actor actor) {
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        host.frames(1);
    }
}
