package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;

/**
 * Promotes the studio's other word game, Word Park, with a button on the game screen.
 */
public final class CrossPromo {

    private static final String GAME = "Word Park";
    private static final String GAME_PACKAGE_NAME = "com.jalbevio.wordpark";

    /**
     * The button shows from this level on.
     */
    private static final int FIRST_BUTTON_LEVEL = 10;
    /**
     * Each level the button is shown counts 1 and each touch counts 5; past this total the button
     * is no longer shown.
     */
    private static final int MAX_BUTTON_LEVELS = 30;

    /**
     * Only in the languages the remote config names. A true answer counts as a level the button
     * was shown on.
     */
    public static boolean shouldShowButton(int level) {
        // When any condition fails, nothing is counted.
        if (level < FIRST_BUTTON_LEVEL
                || !RemoteConfig.getInstance().shouldShowCrossPromo()
                || Settings.getInstance().getCrossPromoButtonLevels() >= MAX_BUTTON_LEVELS) {
            return false;
        }
        // Each true answer counts, so call this once per level the button is shown on. With no
        // touches, 30 levels shown hide it; 20 levels and 2 touches do the same.
        Settings.getInstance().showedCrossPromoButton();
        return true;
    }

    /**
     * Opens the promoted game's store page. A touch of the button ("button") counts towards
     * hiding it; credits, when given, are added to the player's balance.
     */
    public static void goToStore(String source, int credits) {
        if ("button".equals(source)) {
            Settings.getInstance().touchedCrossPromoButton();
        }
        // Zero or negative credits add nothing, but the event still reports the value passed.
        if (credits > 0) {
            PlayerStatus.getInstance().addCredits(credits);
        }
        Events.crossPromo(GAME, Localization.getInstance().getCountryCode(), credits);
        Gdx.net.openURI("https://play.google.com/store/apps/details?id=" + GAME_PACKAGE_NAME);
    }
}
