/*
 * Puts the running game into a fixed demo state for recording video: no server connection, the
 * chosen language, 1408 credits, level 12, all free credits earned, music off and no ads. After a
 * 3 s delay it loads a scripted first level into the game screen and queues a second one to follow
 * it.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;

public final class VideoPreparer {

    private static final int COINS = 1408;

    private static final int LEVEL = 12;

    /**
     * Three-word first levels built with newLevel(false, ...), the reverse of the second levels
     * here. Only thirteen languages have cases; any other yields null, which prepareLevel passes
     * on as is.
     */
    private static Level getLevel1(Language language) {
        switch (language) {
            case EN:
                return newLevel(false, "DO", "ROW", "WORD");
            case DE:
                return newLevel(false, "TOR", "ORT", "WORT");
            case DA:
                return newLevel(false, "SI", "IS", "RIS");
            case RU:
                return newLevel(false, "КОТ", "РОТ", "КРОТ");
            case ES:
                return newLevel(false, "LIS", "SAL", "ISLA");
            case FI:
                return newLevel(false, "JO", "AJO", "JANO");
            case FR:
                return newLevel(false, "OR", "NORD", "ROND");
            case IT:
                return newLevel(false, "NO", "NASO", "SANO");
            case PT:
                return newLevel(false, "OVO", "VOO", "POVO");
            case NL:
                return newLevel(false, "HET", "HEET", "THEE");
            case NO:
                return newLevel(false, "DU", "SJU", "DUSJ");
            case SV:
                return newLevel(false, "ARM", "RAM", "VARM");
            case PL:
                return newLevel(false, "SOS", "STO", "STOS");
            default:
                return null;
        }
    }

    /**
     * Second levels use unlimited moves and cover the same thirteen languages, with three words
     * each.
     */
    private static Level getLevel2(Language language) {
        switch (language) {
            case EN:
                return newLevel(true, "PAN", "PLAN", "PLANT");
            case DE:
                return newLevel(true, "EIS", "TIER", "STIER");
            case DA:
                return newLevel(true, "NI", "ENG", "IGEN");
            case RU:
                return newLevel(true, "БОЛТ", "СТОЛ", "СТОЛБ");
            case ES:
                return newLevel(true, "GOL", "LAGO", "LARGO");
            case FI:
                return newLevel(true, "VOI", "HUVI", "VUOHI");
            case FR:
                return newLevel(true, "GRUE", "ROUE", "ROUGE");
            case IT:
                return newLevel(true, "TRE", "REMO", "METRO");
            case PT:
                return newLevel(true, "MÃO", "LEÃO", "MELÃO");
            case NL:
                return newLevel(true, "DAK", "DANK", "DRANK");
            case NO:
                return newLevel(true, "OG", "GREN", "NORGE");
            case SV:
                return newLevel(true, "ÅR", "ÅRA", "TÅRTA");
            case PL:
                return newLevel(true, "AŻ", "ŁYK", "ŁYŻKA");
            default:
                return null;
        }
    }

    /**
     * true gives Integer.MAX_VALUE moves, false gives 0.
     */
    private static Level newLevel(boolean unlimited, String... words) {
        int moves = unlimited ? Integer.MAX_VALUE : 0;
        return Level.create(words, moves);
    }

    /**
     * All player and audio state is set synchronously; only the level loading waits for the timer,
     * so the seeded values are in place before the level appears.
     */
    public static void prepare(Language language) {
        Debug.disableServerConnection();

        GraphicsLocalizer.changeLanguage(language);
        PlayerStatus.getInstance().setCredits(COINS);
        PlayerStatus.getInstance().getLevelProgress().setLevel(LEVEL);
        RewardStatus.getInstance().setAllFreeCreditsEarned();
        // Music is switched off here, which ScreenshotMaker does not do.
        AudioManager.getInstance().setMusicOn(false);
        AdManager.getInstance().removeAds();

        TimerUtils.schedule(() -> prepareLevel(language), 3f);
    }

    /**
     * Uses getScreen rather than changeScreen, so no transition is started here; the second level
     * is registered with setNextCustomLevel to follow the first.
     */
    private static void prepareLevel(Language language) {
        GameScreen gameScreen = ScreenManager.getInstance().getScreen(GameScreen.class);
        gameScreen.loadCustomLevel(getLevel1(language));
        gameScreen.setNextCustomLevel(getLevel2(language));
    }

}
