/*
 * Runs in Dutch through Robolectric's "nl" qualifier. extraWords lists orderings of the wheel's
 * letters that ExtraWords accepts and that no level word matches. The tests swipe those to check
 * the button, the tutorial, the reward threshold and collecting, that a repeat counts once, and
 * that the wheel still plays after a language change. ExtraWords.get() is read after each swipe
 * and 1.5 seconds of frames, so the checks see the processed word.
 */
package com.jalbevio.wordsnack.status;

import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static com.jalbevio.wordsnack.Player.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.game.ExtraWordsButton;
import com.jalbevio.wordsnack.screens.game.GameScreen;

import java.util.ArrayList;
import java.util.List;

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
        GameHost host = startPastPromptsAt(7);
        // At level 7 a rate dialog may be open; the back key closes it so the board takes swipes.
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
        // The first extra word opens a tutorial dialog, and the back key closes it before the next
        // swipes.
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);

        // The threshold and reward are read after the first word.
        int needed = ExtraWords.get().getCurrentlyRequiredWords();
        int reward = ExtraWords.get().getReward();
        assertTrue(extra.size() >= needed && reward > 0);
        // Swipes the remaining needed - 1 words, and the reward must not be due before each one.
        // With needed 4, words 2, 3 and 4 are swiped.
        for (String word : extra.subList(1, needed)) {
            assertFalse(ExtraWords.get().shouldReward());
            swipe(host, word);
            host.seconds(1.5f);
        }
        assertTrue(ExtraWords.get().shouldReward());
        // Extra words complete no level word and pay nothing until collected.
        for (WordStatus word : PlayerStatus.getInstance().getLevelProgress().getWordStatuses()) assertFalse(word.completed);
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());

        // The button opens the extra-words overlay in the status bar. Its collect button is found
        // by its localized label.
        host.tap(button).seconds(1.5f);
        assertTrue(((StatusBar) Navigation.getInstance().getNavigationBar()).getExtraWordsOverlay().isShown());
        host.tap(GameHost.button(L.loc("game.extra_words.collect"))).seconds(1);
        assertEquals(credits + reward, PlayerStatus.getInstance().getAvailableCredits());
        // Collecting pays once and clears the due reward.
        assertFalse(ExtraWords.get().shouldReward());
    }

    @Test
    public void anExtraWordFoundAgainCountsOnce() {
        GameHost host = startPastPromptsAt(3);
        String word = extraWords().get(0);
        swipe(host, word);
        // The back key closes the tutorial from the first find, so a second one would be seen.
        host.seconds(1.5f).key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());
        swipe(host, word);
        host.seconds(1.5f);
        assertEquals(1, ExtraWords.get().getTotalFoundExtraWords());
        assertNull("no second tutorial", GameHost.dialog());
        // The text is looked up in the scene description, which reads every visible label.
        assertTrue("the bubble tells it was found before:\n" + GameHost.describe(), GameHost.describe().contains("AL GEVONDEN"));
    }

    @Test
    public void theWheelStillPlaysAfterTheLanguageChangesDuringAnExtraWordsFlight() {
        GameHost host = startPastPromptsAt(3);
        swipe(host, extraWords().get(0));
        // within the flight of its letters the player opens the settings and picks English
        Actor settings = null;
        // Finds the settings section by simple class name. If none is found it stays null and the
        // tap fails.
        for (Actor actor : Navigation.getInstance().getNavigationBar().getChildren()) if (actor.getClass().getSimpleName().equals("SettingsSection")) settings = actor;
        host.tap(settings).seconds(0.5f);
        // The label for the current language opens the language choice. The English flag is
        // matched by identity with the skin's drawable.
        host.tap(GameHost.visible(Label.class, label -> label.getText().toString().equals("Taal: Nederlands")).get(0)).seconds(0.5f);
        host.tap(GameHost.visible(Image.class, flag -> flag.getDrawable() == AppSkin.getInstance().getDrawable("flag-" + Language.EN.getCountryCodes()[0])).get(0)).seconds(1);
        while (GameHost.dialog() != null) host.key(KeyEvent.KEYCODE_BACK).seconds(1.5f);
        assertEquals(Language.EN, Localization.getInstance().getLanguage());

        // Word 0 is read after the switch, so the swipe uses the word the level now holds.
        WordStatus word = PlayerStatus.getInstance().getLevelProgress().getWordStatus(0);
        swipe(host, word.word);
        host.seconds(1);
        assertTrue(word.word, word.completed);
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
        // Only orderings longer than one letter are kept, and the empty prefix is never added.
        if (prefix.length() > 1) out.add(prefix);
        for (int i = 0; i < rest.length(); i++) permutations(prefix + rest.charAt(i), rest.substring(0, i) + rest.substring(i + 1), out);
    }
}
