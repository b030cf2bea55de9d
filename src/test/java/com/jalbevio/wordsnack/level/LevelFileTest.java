package com.jalbevio.wordsnack.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.storage.Coder;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issue 9: level files read through LevelManager (Level, LevelSet), and the order in which the
 * shown level numbers reach the levels of the file (getOriginalLevelNr).
 */
@RunWith(RobolectricTestRunner.class)
public class LevelFileTest {
    /**
     * 250 levels reach all three shuffle blocks: 21-100, 101-200 and 201-250.
     */
    private static final int COUNT = 250;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void everyShippedLevelIsMadeOfItsOwnLettersWithTheLongestWordLast() {
        GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        LevelManager levels = LevelManager.getInstance();
        for (Language language : new Language[] {Language.EN, Language.NL}) {
            levels.onLanguageChanged(language);
            // enough levels for the prompts at 14, 15 and 24, the chapter end at 20 and the shuffled levels from 21
            assertTrue(language + ": " + levels.getLevelCount(), levels.getLevelCount() >= 25);
            Set<Integer> played = new HashSet<>();
            for (int nr = 1; nr <= levels.getLevelCount(); nr++) {
                Level level = levels.getLevelData(nr);
                String where = language + " level " + nr;
                // No two shown levels may map to the same level of the file.
                assertTrue(where, played.add(level.getNr()));
                String[] words = level.getWords();
                assertTrue(where, words.length > 1);
                String last = words[words.length - 1];
                // A level has at least one star and no more than the letters of its longest word.
                assertTrue(where, level.getStars() > 0 && level.getStars() <= last.length());
                for (String word : words) {
                    assertTrue(where + ": " + word.length() + " letters", word.length() <= last.length());
                    // Each word may use a wheel letter only as often as the wheel holds it.
                    assertTrue(where + ": a word needs letters the wheel lacks", isMadeOf(word, level.getCharacters()));
                }
            }
        }
    }

    @Test
    public void levelsPastTwentyAreShuffledPerBlockByTheAccountSeedOneToOne() throws Exception {
        GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        LevelManager levels = LevelManager.getInstance();
        loadLevelFile(Language.DE, COUNT);
        assertEquals(COUNT, levels.getLevelCount());

        // A fixed seed makes the shuffle repeatable within the test.
        AccountData.getInstance().setRandomSeed(9007);
        levels.reshuffleLevels();
        int[] order = order(levels, COUNT, 1);
        // Shown levels 0 to 20 keep their own level.
        for (int nr = 0; nr <= 20; nr++) assertEquals(nr, order[nr]);
        assertOneToOnePerBlock(order, COUNT);
        // the shown level gets the words and letters of the level it maps to
        for (int nr = 1; nr <= COUNT; nr++) {
            Level level = levels.getLevelData(nr);
            assertEquals(order[nr], level.getNr());
            // Each level n of the made file holds the letters "NR" plus n. The letters therefore
            // name the level they came from: shown level 30 mapped to 57 reads "NR57".
            assertEquals("NR" + order[nr], level.getCharacters());
            assertEquals(Arrays.asList("NR", "NR" + order[nr]), Arrays.asList(level.getWords()));
        }
        // the same seed (another device of the same account) gives the same order
        levels.reshuffleLevels();
        assertTrue(Arrays.equals(order, order(levels, COUNT, 1)));

        // A new seed arrives while level 249 is played (AccountData.updateFromServer reshuffles),
        // then that level is asked for again first.
        int playing = COUNT - 1;
        // The level being played is asked for before the seed changes, as the game does while it
        // is on screen.
        levels.getOriginalLevelNr(playing);
        AccountData.getInstance().setRandomSeed(1007);
        levels.reshuffleLevels();
        int[] other = order(levels, COUNT, playing);
        assertOneToOnePerBlock(other, COUNT);
        // A new seed must give another order.
        assertNotEquals(Arrays.toString(order), Arrays.toString(other));

        // The player turns to a language whose file has 230 levels, at level 229 in both.
        levels.getOriginalLevelNr(229);
        // The smaller file loads with 229 asked for last, and its last block shrinks to 201-230.
        loadLevelFile(Language.FR, 230);
        assertOneToOnePerBlock(order(levels, 230, 229), 230);
    }

    /** The original level of every shown level 0..count, asking for the given one first. */
    private static int[] order(LevelManager levels, int count, int askedFirst) {
        int[] order = new int[count + 1];
        // The given level is asked for before all others, as when the player is at it.
        order[askedFirst] = levels.getOriginalLevelNr(askedFirst);
        for (int nr = 0; nr <= count; nr++) if (nr != askedFirst) order[nr] = levels.getOriginalLevelNr(nr);
        return order;
    }

    /** Each block 21-100, 101-200, 201-count holds exactly its own levels; 21-100 is reordered. */
    private static void assertOneToOnePerBlock(int[] order, int count) {
        int[][] blocks = {{21, 100}, {101, 200}, {201, count}};
        for (int[] block : blocks) {
            Set<Integer> originals = new HashSet<>(), expected = new HashSet<>();
            for (int nr = block[0]; nr <= block[1]; nr++) {
                originals.add(order[nr]);
                expected.add(nr);
            }
            assertEquals("levels " + block[0] + "-" + block[1], expected, originals);
        }
        int moved = 0;
        for (int nr = 21; nr <= 100; nr++) if (order[nr] != nr) moved++;
        // More than 40 of the 80 levels in 21-100 must have moved.
        assertTrue("levels 21-100 keep their order", moved > 40);
    }

    /**
     * Makes a level file of the given number of levels the way the shipped ones are made
     * (Coder.encodeString with the default key) and has LevelManager load it as the file of the
     * given language, as on a language change.
     */
    private void loadLevelFile(Language language, int count) throws Exception {
        StringBuilder json = new StringBuilder("{\"levels\":[");
        for (int nr = 1; nr <= count; nr++) {
            if (nr > 1) json.append(',');
            // Level 7, for example, becomes {"characters":"NR7","stars":1,"words":["NR","NR7"]}:
            // one star, longest word last, made of its own letters.
            json.append("{\"characters\":\"NR").append(nr).append("\",\"stars\":1,\"words\":[\"NR\",\"NR").append(nr).append("\"]}");
        }
        json.append("]}");
        File file = folder.newFile(language.getCode() + ".levels");
        // Encoded the way the shipped files are, so LevelManager reads it through its usual path.
        java.nio.file.Files.write(file.toPath(), new Coder().encodeString(json.toString(), Coder.DEFAULT_KEY).getBytes(StandardCharsets.UTF_8));

        Files device = Gdx.files;
        String name = "levels/" + language.getCode() + ".levels";
        // Only internal("levels/<code>.levels") is sent to the made file; every other call goes to
        // the device's files.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class}, (proxy, method, args) -> {
            if (method.getName().equals("internal") && name.equals(args[0])) return device.absolute(file.getPath());
            try {
                return method.invoke(device, args);
            } catch (InvocationTargetException e) {
                // Passes on the callee's own exception rather than the reflection wrapper.
                throw e.getCause();
            }
        });
        try {
            LevelManager.getInstance().onLanguageChanged(language);
        } finally {
            // Restored even if loading fails, so later loads read the device's files again.
            Gdx.files = device;
        }
    }

    private static boolean isMadeOf(String word, String letters) {
        // Each used letter is taken out, so a word cannot use one wheel letter twice; case is
        // ignored. "NR7" fits "NR7", "NRR" does not.
        StringBuilder left = new StringBuilder(letters.toUpperCase());
        for (char c : word.toUpperCase().toCharArray()) {
            int at = left.indexOf(String.valueOf(c));
            if (at < 0) return false;
            left.deleteCharAt(at);
        }
        return true;
    }
}
