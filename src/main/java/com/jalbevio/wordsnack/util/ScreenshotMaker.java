/*
 * Drives the running game through a fixed, timed sequence that captures four localized screenshots
 * and then exits the process. make() seeds player state and starts a chain of timer callbacks:
 * splash screen, first level with two words solved and the third spelled in the letter box, the
 * level-complete animation, and the second level with two words solved. Each step calls
 * makeScreenshot, which captures the current frame and only then runs the next step, so no state
 * change reaches an image taken before it. The fields set in make() and
 * prepareFirstLevelScreenshot are read by the later callbacks.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.ScreenSize;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.Screenshots;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.Letter;
import com.jalbevio.wordsnack.screens.game.LetterBox;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class ScreenshotMaker {

    /**
     * FIRST_LEVEL is written into level progress before any screen opens; SECOND_LEVEL is set
     * before the second level loads and is also the number shown by the level-complete animation.
     */
    private static final int FIRST_LEVEL = 12;
    private static final int SECOND_LEVEL = 218;

    /**
     * Credit balance seeded once in make(), before any screen is shown.
     */
    private static final int COINS = 1408;

    private static final boolean GAME_LINE = false;

    /**
     * Set by make() and read by makeScreenshot to build the output folder.
     */
    private Language language;
    private ScreenSize screenSize;

    private Level level1;
    private Level level2;

    /**
     * Opened in prepareFirstLevelScreenshot and reused by the two later steps, which rely on that
     * step having run first.
     */
    private GameScreen gameScreen;

    /**
     * Each first level has three words and unlimited moves; the third word is spelled tile by tile
     * in prepareFirstLevelScreenshot and, when it has 4 or 5 letters, also seeds the letter box.
     * Languages without a case yield null.
     */
    private static Level getLevel1(Language language) {
        switch (language) {
            case EN:
                return newLevel(true, "DO", "ROW", "WORD");
            case BE:
                return newLevel(true, "ДОМ", "ДОМА", "МОДА");
            case BG:
                return newLevel(true, "ДОЛ", "ПОД", "ПЛОД");
            case BS:
                return newLevel(true, "OSA", "SMO", "OSAM");
            case CS:
                return newLevel(true, "LEV", "LES", "VESLO");
            case DA:
                return newLevel(true, "NI", "ENG", "IGEN");
            case DE:
                return newLevel(true, "TOR", "ORT", "WORT");
            case EL:
                return newLevel(true, "ΚΑΙ", "ΣΑΚΙ", "ΣΚΙΑ");
            case ES:
                return newLevel(true, "LIS", "SAL", "ISLA");
            case ET:
                return newLevel(true, "MUU", "MURU", "RUUM");
            case FI:
                return newLevel(true, "JO", "AJO", "JANO");
            case FR:
                return newLevel(true, "OR", "NORD", "ROND");
            case HR:
                return newLevel(true, "NOS", "SOL", "SLON");
            case HU:
                return newLevel(true, "EGY", "MEG", "MEGY");
            case IN:
                return newLevel(true, "LUP", "UAP", "PALU");
            case IS:
                return newLevel(true, "RÓS", "ÓSK", "SKÓR");
            case IT:
                return newLevel(true, "NO", "NASO", "SANO");
            case LT:
                return newLevel(true, "SU", "UPĖ", "PUSĖ");
            case LV:
                return newLevel(true, "ALA", "ASA", "SALA");
            case NL:
                return newLevel(true, "HET", "HEET", "THEE");
            case NO:
                return newLevel(true, "DU", "SJU", "DUSJ");
            case PL:
                return newLevel(true, "BYK", "KRAB", "RYBAK");
            case PT:
                return newLevel(true, "OVO", "VOO", "POVO");
            case RO:
                return newLevel(true, "EU", "OU", "ECOU");
            case RU:
                return newLevel(true, "КОТ", "РОТ", "КРОТ");
            case SK:
                return newLevel(true, "LEV", "LES", "VESLO");
            case SL:
                return newLevel(true, "OB", "BAS", "SOBA");
            case SR:
                return newLevel(true, "ДЕО", "ЛЕД", "ДОЛЕ");
            case SV:
                return newLevel(true, "ARM", "RAM", "VARM");
            case TR:
                return newLevel(true, "TOZ", "TUZ", "OTUZ");
            case UK:
                return newLevel(true, "НІС", "СОН", "СІНО");
            default:
                return null;
        }
    }

    /**
     * Second levels have four words and are built with newLevel(false, ...); only the first and
     * third words get solved on screen. Unlisted languages yield null.
     */
    private static Level getLevel2(Language language) {
        switch (language) {
            case EN:
                return newLevel(false, "PAN", "ANT", "PLAN", "PLANT");
            case BE:
                return newLevel(false, "ТВАР", "ВАРТА", "ТАВАР", "ТРАВА");
            case BG:
                return newLevel(false, "ОТ", "БРАТ", "ОБРАТ", "ТОРБА");
            case BS:
                return newLevel(false, "VRT", "KRV", "TRKA", "KVART");
            case CS:
                return newLevel(false, "STO", "PRST", "STROP", "SPORT");
            case DA:
                return newLevel(false, "ÆG", "PÅ", "LÅG", "PÅLÆG");
            case DE:
                return newLevel(false, "EIS", "SIE", "TIER", "STIER");
            case EL:
                return newLevel(false, "ΟΛΟΙ", "ΛΟΦΟΣ", "ΦΙΛΟΣ", "ΦΛΟΙΟΣ");
            case ES:
                return newLevel(false, "GOL", "ALGO", "LAGO", "LARGO");
            case ET:
                return newLevel(false, "KIIR", "KIRI", "TIIK", "KRIIT");
            case FI:
                return newLevel(false, "OVI", "VOI", "HUVI", "VUOHI");
            case FR:
                return newLevel(false, "GRUE", "ORGE", "ROUE", "ROUGE");
            case HR:
                return newLevel(false, "DAR", "RAD", "ZID", "ZIDAR");
            case HU:
                return newLevel(false, "KI", "IS", "SOK", "KOCSI");
            case IN:
                return newLevel(false, "MUR", "DRUM", "DURI", "MURID");
            case IS:
                return newLevel(false, "SALT", "SALA", "TALA", "SALAT");
            case IT:
                return newLevel(false, "ME", "TRE", "REMO", "METRO");
            case LT:
                return newLevel(false, "AVIS", "ILGAS", "VAGIS", "VALGIS");
            case LV:
                return newLevel(false, "OLA", "OTA", "OSTA", "SLOTA");
            case NL:
                return newLevel(false, "DAK", "DAN", "DANK", "DRANK");
            case NO:
                return newLevel(false, "OG", "REGN", "GREN", "NORGE");
            case PL:
                return newLevel(false, "AŻ", "ŁYK", "ŻYŁA", "ŁYŻKA");
            case PT:
                return newLevel(false, "LÃ", "MÃO", "LEÃO", "MELÃO");
            case RO:
                return newLevel(false, "SAT", "STAT", "TATĂ", "TASTĂ");
            case RU:
                return newLevel(false, "ЛОБ", "БОЛТ", "СТОЛ", "СТОЛБ");
            case SK:
                return newLevel(false, "PO", "POT", "PLOT", "LOPTA");
            case SL:
                return newLevel(false, "OKO", "TOK", "OTOK", "OTROK");
            case SR:
                return newLevel(false, "СОК", "КОСА", "СОВА", "ВОСАК");
            case SV:
                return newLevel(false, "ÅR", "TÅ", "ÅRA", "TÅRTA");
            case TR:
                return newLevel(false, "BEL", "İLE", "BİLE", "BİLYE");
            case UK:
                return newLevel(false, "ВОДА", "МОВА", "МОДА", "ВДОМА");
            default:
                return null;
        }
    }

    /**
     * Writes ../_design/screenshots/<language code>/<screen size name>/<number>.png relative to
     * the working directory. whenDone runs inside the capture callback after savePNG, so the scene
     * stays untouched until its image is stored.
     */
    private void makeScreenshot(final int number, final Runnable whenDone) {
        final FileHandle file = new FileHandle(String.format("../_design/screenshots/%s/%s/%d.png",
                language.getCode(), screenSize.name, number));

        Screenshots.make(screenshot -> {
            screenshot.savePNG(file);
            System.out.printf("Screenshot #%d made!%n", number);

            whenDone.run();
        });
    }

    /**
     * Last link in the chain: saves #2 (the second level) and ends the JVM with status 0, so
     * nothing scheduled afterwards runs.
     */
    private void finish() {
        makeScreenshot(2, () -> {
            System.out.println("All screenshot made!");
            System.exit(0);
        });
    }

    /**
     * unlimited maps to Integer.MAX_VALUE moves; otherwise 0 is passed to Level.create.
     */
    private static Level newLevel(boolean unlimited, String... words) {
        int moves = unlimited ? Integer.MAX_VALUE : 0;
        return Level.create(words, moves);
    }

    /**
     * Captures #4 while the splash screen is still up, then builds the first-level scene that
     * becomes #1.
     */
    private void prepareFirstLevelScreenshot() {
        makeScreenshot(4, () -> {
            String[] words = level1.getWords();

            gameScreen = ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade, 0.1f);
            gameScreen.loadCustomLevel(level1);

            String thirdWord = words[2];
            int wordLength = thirdWord.length();
            // Only words of 4 or 5 letters are rearranged; a shorter word is passed to
            // setupLetters unchanged, and a longer one leaves the letter box as loadCustomLevel
            // arranged it.
            boolean twistLetters = wordLength <= 5;
            if (twistLetters) {
                // Swap some letters so the word isn't shown in order in the letter box
                char[] wordArray = thirdWord.toCharArray();
                // Example: WORD swaps positions 2 and 3 to give WODR; VESLO swaps 0/1 and 3/4 to
                // give EVSOL.
                if (wordArray.length == 4) {
                    char temp = wordArray[3];
                    wordArray[3] = wordArray[2];
                    wordArray[2] = temp;
                } else if (wordArray.length == 5) {
                    char temp = wordArray[0];
                    wordArray[0] = wordArray[1];
                    wordArray[1] = temp;

                    char temp2 = wordArray[4];
                    wordArray[4] = wordArray[3];
                    wordArray[3] = temp2;
                }
                gameScreen.getLetterBox().setupLetters(new String(wordArray), false);
            }

            // Solving the two shorter words leaves only the third word to appear as the
            // in-progress selection.
            gameScreen.getGameBoard().completeWord(words[0]);
            gameScreen.getGameBoard().completeWord(words[1]);

            String middleWord = words[2];

            LetterBox letterBox = gameScreen.getLetterBox();
            Array<Letter> allLetters = letterBox.getLetters();
            // Selects one tile per character of the word. The isSelected check and the break make
            // repeated characters, such as the two Us in RUUM, take distinct tiles; a character
            // with no free matching tile is skipped.
            for (char letter : middleWord.toCharArray()) {
                for (Letter letterObj : allLetters) {
                    if (!letterObj.isSelected() && letterObj.getCharacter() == letter) {
                        letterBox.selectLetter(letterObj);
                        break;
                    }
                }
            }

            // The 2 s delay lets the transition and selection render before the next capture.
            TimerUtils.schedule(this::prepareLevelFinishScreenshot, 2f);
        });
    }

    private void prepareLevelFinishScreenshot() {
        // Captures #1 (first level mid-word), then clears the line and word display so the
        // level-complete animation, captured as #3, shows over an empty board.
        makeScreenshot(1, () -> {
                gameScreen.getGameLine().clearLine();
                gameScreen.getGameBoard().getWordDisplay().reset();

                StatusBar statusBar = (StatusBar)Navigation.getInstance().getNavigationBar();
                // Labelled with SECOND_LEVEL (218), the level the next step loads.
                statusBar.showLevelCompleteAnimation(SECOND_LEVEL);

                TimerUtils.schedule(this::prepareSecondLevelScreenshot, 1.5f);
        });
    }

    private void prepareSecondLevelScreenshot() {
        // Captures #3, then moves level progress to 218 two seconds before the second level is
        // loaded.
        makeScreenshot(3, () -> {
            PlayerStatus.getInstance().getLevelProgress().setLevel(SECOND_LEVEL);
            TimerUtils.schedule(() -> {
                String[] words = level2.getWords();

                gameScreen.loadCustomLevel(level2);

                // Indexes 0 and 2 are solved, so the board is partly finished; for EN, PAN and
                // PLAN are solved while ANT and PLANT stay open.
                gameScreen.getGameBoard().completeWord(words[0]);
                gameScreen.getGameBoard().completeWord(words[2]);

                TimerUtils.schedule(this::finish, 1f);
            }, 2f);
        });
    }

    /**
     * Hides the start screen's login buttons before #4 is captured.
     */
    private void prepareSplashScreenshot() {
        StartScreen startScreen = ScreenManager.getInstance().changeScreen(StartScreen.class, Transition.fade, 0.1f);
        startScreen.hideLoginButtons();

        TimerUtils.schedule(this::prepareFirstLevelScreenshot, 2f);
    }

    /**
     * Must be called while the game loop runs, since every later step is a TimerUtils callback;
     * level data is resolved here before any callback reads it.
     */
    public void make(Language language, ScreenSize screenSize) {
        this.language = language;
        this.screenSize = screenSize;

        level1 = getLevel1(language);
        level2 = getLevel2(language);

        Debug.disableServerConnection();

        GraphicsLocalizer.changeLanguage(language);

        // Seeded before any screen switch, so the screens opened later read these values.
        PlayerStatus.getInstance().setCredits(COINS);

        PlayerStatus.getInstance().getLevelProgress().setLevel(FIRST_LEVEL);

        RewardStatus.getInstance().setAllFreeCreditsEarned();

        AdManager.getInstance().removeAds();

        // Starts the chain; the timers add up to 1 + 2 + 2 + 1.5 + 2 + 1 = 9.5 s, plus capture
        // time.
        TimerUtils.schedule(this::prepareSplashScreenshot, 1f);
    }
}
