/*
 * Persistent app flags and counters, loaded once through StorageManager; each setter writes its
 * field and calls store(). checkLegacy sets the two legacy switches once, from whether the game
 * had already been started, and reads return false while they are unset.
 */
package com.jalbevio.wordsnack.status;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

public class Settings extends Storage<Settings> {

    private static Settings instance;

    private int crossPromoButtonLevels;
    private boolean notificationsOn = false;
    private boolean askedForNotifications;
    /**
     * PlayerStatus.completeLevel reports a level end only when this is non-null.
     */
    private LevelTracker levelTracker;
    private boolean gameStarted;
    private boolean showedAdOptionsDialog;
    private boolean showedTutorialHints;
    private boolean showedTutorialHowToPlay;
    private String appShareToken;
    private Boolean useLegacyHintCost; // null until checkLegacy() sets it from whether the game was already started
    private Boolean useLegacyLevelNrs; // same as above

    private Settings() {
    }

    public static Settings getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(Settings.class);
        }
        return instance;
    }

    public boolean areNotificationsOn() {
        return notificationsOn;
    }

    /**
     * Values that are already set are kept. Called before setGameStarted on a new install, it
     * fixes both switches to false; if gameStarted was already saved as true, both become true.
     */
    public void checkLegacy() {
        if (useLegacyHintCost == null) {
            useLegacyHintCost = isGameStarted();
            store();
        }
        if (useLegacyLevelNrs == null) {
            useLegacyLevelNrs = isGameStarted();
            store();
        }
    }

    public String getAppShareToken() {
        return appShareToken;
    }

    public int getCrossPromoButtonLevels() {
        return crossPromoButtonLevels;
    }

    public LevelTracker getLevelTracker() {
        return levelTracker;
    }

    public boolean hasAskedForNotifications() {
        return askedForNotifications;
    }

    public boolean hasShowedAdOptionsDialog() {
        return showedAdOptionsDialog;
    }

    /**
     * true selects the how-to-play flag and false the hints flag.
     */
    public boolean hasShowedTutorial(final boolean howToPlay) {
        return howToPlay ? showedTutorialHowToPlay : showedTutorialHints;
    }

    public boolean isGameStarted() {
        return gameStarted;
    }

    public boolean isUsingLegacyHintCost() {
        return useLegacyHintCost != null ? useLegacyHintCost : false;
    }

    public boolean isUsingLegacyLevelNrs() {
        return useLegacyLevelNrs != null ? useLegacyLevelNrs : false;
    }

    public void setAppShareToken(final String appShareToken) {
        this.appShareToken = appShareToken;
        store();
    }

    public void setAskedForNotifications() {
        askedForNotifications = true;
        store();
    }

    public void setGameStarted() {
        gameStarted = true;
        store();
    }

    public void setLevelTracker(final LevelTracker levelTracker) {
        this.levelTracker = levelTracker;
        store();
    }

    public void setNotificationsOn(final boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
        store();
    }

    public void setShowedAdOptionsDialog() {
        showedAdOptionsDialog = true;
        store();
    }

    public void setShowedTutorial(final boolean howToPlay) {
        if (howToPlay) {
            showedTutorialHowToPlay = true;
        } else {
            showedTutorialHints = true;
        }
        store();
    }

    /**
     * A showing adds 1 here, while a touch adds 5.
     */
    public void showedCrossPromoButton() {
        crossPromoButtonLevels++;
        store();
    }

    public void touchedCrossPromoButton() {
        crossPromoButtonLevels += 5;
        store();
    }
}
