package com.jalbevio.wordsnack;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.screens.game.Word;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.status.WordStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a player does in the gameplay tests, on top of GameHost: come back to the game at a level
 * with consent given (LaunchTest's pattern), close it and start it again once the game has stored
 * its data, and swipe words on the letter wheel.
 */
public final class Player {
    private Player() {
    }

    /** A player who has given consent and started the game before comes back at the given level. */
    public static GameHost startAt(int level) {
        // The values below are changed in memory on this first run, and relaunch only goes on once
        // the stored copies match them, so the second launch reads them back from storage.
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted()
                && stored(PlayerStatus.class).getLevelProgress().level() == level);
    }

    /** Like startAt, for a player who has also answered the ad options and taken today's bonus. */
    public static GameHost startPastPromptsAt(int level) {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        Settings.getInstance().setShowedAdOptionsDialog();
        // Collecting the bonus here, before the relaunch, means it is already taken when the game
        // starts again.
        RewardStatus.getInstance().getBonus().collectBonus(0);
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return relaunch(host, () -> stored(Settings.class).isGameStarted() && stored(Settings.class).hasShowedAdOptionsDialog()
                && stored(PlayerStatus.class).getLevelProgress().level() == level);
    }

    /** Once the game has stored and flushed what the player did, the player closes the app and starts it again. */
    public static GameHost relaunch(GameHost host, BooleanSupplier saved) {
        // The old host is finished only after `saved` has been waited on, with 600 as the frame
        // limit passed; launching sooner could read storage from before the flush.
        host.framesUntil(saved, 600).finish();
        // The extra 1.5 seconds let the game screen settle before the caller looks at it.
        return GameHost.launch().framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    /** What the game has stored, read back as a relaunched game reads it. */
    public static <T> T stored(Class<T> type) {
        return StorageManager.getInstance().get(type);
    }

    public static LetterBox letterBox() {
        return ((GameScreen) GameHost.screen()).getLetterBox();
    }

    /** The wheel's letters that spell the word, each used once. */
    public static List<Letter> letters(String word) {
        // Greedy match: each character takes the first wheel letter with that character not
        // already in the path, so a repeated character such as the two L's of "LEVEL" uses two
        // different tiles.
        List<Letter> path = new ArrayList<>();
        // Upper-cased first, so the word may be given in any case.
        for (char c : word.toUpperCase().toCharArray())
            for (Letter letter : letterBox().getLetters())
                if (letter.getCharacter() == c && !path.contains(letter)) {
                    path.add(letter);
                    break;
                }
        // Fails, with the word as message, when the wheel lacks a letter the word needs.
        assertEquals(word, word.length(), path.size());
        return path;
    }

    public static void swipe(GameHost host, String word) {
        drag(host, letters(word));
    }

    /** Finger down on the first letter, over the others, up on the last, a frame after each. */
    public static void drag(GameHost host, List<Letter> path) {
        // One down time for the whole gesture, as every MotionEvent of a single touch shares it.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.size(); i++) touch(host, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, down, path.get(i));
        // An empty path throws here, at path.get(-1).
        touch(host, MotionEvent.ACTION_UP, down, path.get(path.size() - 1));
    }

    private static void touch(GameHost host, int action, long down, Actor actor) {
        // Centre of the actor, taken from local to stage to screen coordinates, which have their
        // origin at the top left as MotionEvent expects.
        Vector2 point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        host.graphics.getView().dispatchTouchEvent(event);
        // The event goes back to the pool and must not be used after this.
        event.recycle();
        // One frame after each event, so the game handles it before the next one arrives.
        host.frames(1);
    }

    /** The words the board of the game screen holds, in order. */
    public static List<String> boardWords() {
        List<String> words = new ArrayList<>();
        for (Actor actor : ((GameScreen) GameHost.screen()).getGameBoard().getChildren())
            if (actor instanceof Word) words.add(((Word) actor).getStatus().word);
        return words;
    }

    public static void swipeAll(GameHost host) {
        // Iterates over a copy, so the loop does not depend on the live list staying unchanged
        // while words are found.
        for (WordStatus word : new ArrayList<>(PlayerStatus.getInstance().getLevelProgress().getWordStatuses())) swipe(host, word.word);
    }
}
