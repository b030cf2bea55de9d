/*
 * Tracks bonus "extra" words for each game language. A word list read from a coded asset decides
 * which guesses count, found words are kept per language, and a stage table from a JSON asset says
 * how many found words earn how many credits. Instances are owned by PlayerStatus and saved
 * through it. get() fills the transient stage table when it is empty. The expected call order is
 * isExtraWord, then isExtraWordFound, then setNewExtraWord; shouldReward and collectReward then
 * move the current stage on.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Coder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ExtraWords {

    /**
     * Only languages in this array have extra words; for any other language isAvailable is false
     * and no word file is read.
     */
    private static final Language[] AVAILABLE_LANGUAGES = {Language.NL};
    /**
     * Maps stage number to words needed and reward. Keys come from the JSON member names, and the
     * lookups below treat them as running from 1 up to size.
     */
    private final transient IntMap<Stage> stages = new IntMap<>();
    /**
     * Cache of upper-cased word lists, one per language, filled on the first isExtraWord call for
     * that language.
     */
    private final transient Map<Language, List<String>> availableExtraWords = new HashMap<>();

    /**
     * Words already found, per language; the list size is the running total that the stage
     * arithmetic subtracts from.
     */
    private final Map<Language, List<String>> foundExtraWords = new HashMap<>();
    /** By language */
    private final Map<Language, Integer> currentStage = new HashMap<>();


    /**
     * Returns the PlayerStatus-owned instance, reading the stage table first if it is still empty.
     */
    public static ExtraWords get() {
        final ExtraWords extraWords = PlayerStatus.getInstance().getExtraWords();
        if (extraWords.stages.size == 0) {
            extraWords.readStages();
        }
        return extraWords;
    }

    private int getCurrentStage() {
        final Language language = Localization.getInstance().getLanguage();
        return currentStage.containsKey(language) ? currentStage.get(language) : 1;
    }

    public static boolean isAvailable() {
        return isAvailable(Localization.getInstance().getLanguage());
    }

    /**
     * Decodes the language's word file with Coder, upper-cases it, splits it on LF or CRLF line
     * ends, drops empty lines and trims the rest.
     */
    private void readExtraWords(final Language language) {
        final FileHandle extraFile = Gdx.files.internal(String.format("levels/%s.extra", language.getCode()));
        // Turkish upper-casing maps a dotted i to a dotted capital, which differs from the English
        // rule, so TR needs its own locale.
        final Locale locale = language == Language.TR ? new Locale("tr") : Locale.ENGLISH;
        final String contents = new Coder().decodeFile(extraFile).toUpperCase(locale);
        final String[] words = contents.split("\\r?\\n");

        final List<String> extraWords = new ArrayList<>();
        for (final String word : words) {
            if (word != null && !word.isEmpty()) {
                extraWords.add(word.trim());
            }
        }
        availableExtraWords.put(language, extraWords);
    }

    /**
     * Each top-level JSON member is one stage: its name is parsed as the stage number and its
     * "words" and "reward" values as ints. A non-numeric name makes Integer.parseInt throw.
     */
    private void readStages() {
        final JsonReader jsonReader = new JsonReader();
        JsonValue root = jsonReader.parse(Gdx.files.internal("extra_words.json"));
        JsonValue value = root.child;
        while (value != null) {
            final int stage = Integer.parseInt(value.name);
            final int words = value.get("words").asInt();
            final int reward = value.get("reward").asInt();
            stages.put(stage, new Stage(words, reward));
            value = value.next;
        }
    }

    private void store() {
        PlayerStatus.getInstance().store();
    }

    /**
     * Reads the reward before moving the stage on, so the returned credits belong to the stage
     * just finished; then adds the credits and stores.
     */
    public int collectReward() {
        int collected = getReward();
        currentStage.put(Localization.getInstance().getLanguage(), getCurrentStage() + 1);
        PlayerStatus.getInstance().addCredits(collected);
        store();
        return collected;
    }

    /**
     * Found words minus the words used up by earlier stages. Example: stage 1 needs 5, stage 2
     * needs 10, table size 2; on stage 3 with 20 found, 20-5-10 = 5. Stages past the table count
     * the last stage's number, so stage 4 subtracts 5+10+10.
     */
    public int getCurrentlyCollectedWords() {
        int wordCount = getTotalFoundExtraWords();
        final int stage = getCurrentStage();
        for (int i = 1; i < stage; i++) {
            if (i > stages.size) {
                wordCount -= stages.get(stages.size).words;
            } else {
                wordCount -= stages.get(i).words;
            }
        }
        return wordCount;
    }

    /**
     * A stage past the table reuses the last entry, so the word requirement stays fixed after the
     * defined stages.
     */
    public int getCurrentlyRequiredWords() {
        final int stage = getCurrentStage();
        return (!stages.containsKey(stage) || stage > stages.size ? stages.get(stages.size) : stages.get(stage)).words;
    }

    /**
     * Uses the same fallback to the last table entry as getCurrentlyRequiredWords.
     */
    public int getReward() {
        final int stage = getCurrentStage();
        return (!stages.containsKey(stage) || stage > stages.size ? stages.get(stages.size) : stages.get(stage)).reward;
    }

    /**
     * Counts the current language only; it is 0 before the first find.
     */
    public int getTotalFoundExtraWords() {
        final Language language = Localization.getInstance().getLanguage();
        if (foundExtraWords.containsKey(language)) {
            return foundExtraWords.get(language).size();
        }
        return 0;
    }

    /**
     * Returns false for unsupported languages without reading a file. The match is exact, so the
     * word must be upper case like the stored list.
     */
    public boolean isExtraWord(final String word) {
        final Language language = Localization.getInstance().getLanguage();
        if (!isAvailable(language)) {
            return false;
        }
        if (!availableExtraWords.containsKey(language)) {
            readExtraWords(language);
        }
        return availableExtraWords.get(language).contains(word);
    }

    /**
     * Creates the empty list for the language as a side effect, even when the language is
     * unsupported.
     */
    public boolean isExtraWordFound(final String word) {
        final Language language = Localization.getInstance().getLanguage();
        if (!foundExtraWords.containsKey(language)) {
            foundExtraWords.put(language, new ArrayList<String>());
        }
        return isAvailable(language) && foundExtraWords.get(language).contains(word);
    }

    /**
     * There is no duplicate check here, so a word added twice counts twice toward stages.
     */
    public void setNewExtraWord(final String word) {
        final Language language = Localization.getInstance().getLanguage();
        if (!foundExtraWords.containsKey(language)) {
            foundExtraWords.put(language, new ArrayList<String>());
        }
        foundExtraWords.get(language).add(word);
        store();
    }

    /**
     * Becomes true once the current stage's quota is reached and stays true until collectReward
     * moves the stage on.
     */
    public boolean shouldReward() {
        return getCurrentlyCollectedWords() >= getCurrentlyRequiredWords();
    }

    public static class Stage {
        public final int words;
        public final int reward;

        public Stage(final int words, final int reward) {
            this.words = words;
            this.reward = reward;
        }
    }

    public static boolean isAvailable(final Language language) {
        return ArrayUtils.contains(AVAILABLE_LANGUAGES, language);
    }
}
