package com.jalbevio.wordsnack.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.ExtraWordsButton;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6 (Dutch only): words of levels/nl.extra that are not level words count as extra words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "nl")
public class ExtraWordsTest {

    @Test
    public void extraWordsBringInTheButtonAndTheBasketPaysItsReward() {
        GameHost host = startAt(7);
        if (GameHost.dialog() instanceof RateDialog) host.key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.describe(), GameHost.dialog());
        ExtraWordsButton button = ((GameScreen) GameHost.screen()).getExtraWordsButton();
        assertFalse("hidden before level 8 until a first extra word", button.isVisible());
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        List<String> extra = extraWords();

        swipe(host, extra.get(0));
        host.seconds(1.5f);
        assertEquals(1, ExtraWords.get().getTotalFoundExtraWords());
        assertTrue(button.isVisible());
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);

        int needed = ExtraWords.get().getCurrentlyRequiredWords();
        int reward = ExtraWords.get().getReward();
        assertTrue(extra.size() >= needed && reward > 0);
        for (String word : extra.subList(1, needed)) {
            assertFalse(ExtraWords.get().shouldReward());
            swipe(host, word);
            host.seconds(1.5f);
        }
        assertTrue(ExtraWords.get().shouldReward());
        for (WordStatus word : PlayerStatus.getInstance().getLevelProgress().getWordStatuses()) assertFalse(word.completed);
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());

        host.tap(button).seconds(1.5f);
        assertTrue(((StatusBar) Navigation.getInstance().getNavigationBar()).getExtraWordsOverlay().isShown());
        host.tap(GameHost.button(L.loc("game.extra_words.collect"))).seconds(1);
        assertEquals(credits + reward, PlayerStatus.getInstance().getAvailableCredits());
        assertFalse(ExtraWords.get().shouldReward());
    }

    @Test
    public void anExtraWordFoundAgainCountsOnce() {
        GameHost host = startAt(3);
        String word = extraWords().get(0);
        swipe(host, word);
        host.seconds(1.5f).key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());
        swipe(host, word);
        host.seconds(1.5f);
        assertEquals(1, ExtraWords.get().getTotalFoundExtraWords());
        assertNull("no second tutorial", GameHost.dialog());
    }

    /** Orders of the wheel's letters that are extra words and no level word. */
    private static List<String> extraWords() {
        LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
        List<String> orders = new ArrayList<>(), extra = new ArrayList<>();
        permutations("", progress.getCharacters().toUpperCase(), orders);
        for (String candidate : orders)
            if (!extra.contains(candidate) && progress.findWord(candidate) == null && ExtraWords.get().isExtraWord(candidate)) extra.add(candidate);
        assertFalse("the level's letters make no extra word", extra.isEmpty());
        return extra;
    }

    private static void permutations(String prefix, String rest, List<String> out) {
        if (prefix.length() > 1) out.add(prefix);
        for (int i = 0; i < rest.length(); i++) permutations(prefix + rest.charAt(i), rest.substring(0, i) + rest.substring(i + 1), out);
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
