/*
 * Checks the daily bonus wheel through GameScreen. startGame launches the app and sets consent, a
 * started game, an answered ad-options dialog and a level while the splash screen shows, then
 * waits for the game screen. At level 8 the wheel opens. Spin collects the bonus and stores when,
 * and Collect pays one of the wheel's values. leaveAndComeBack pauses and resumes to see whether
 * the wheel opens again. One test moves the stored collect time back a full period by reflection,
 * so the same dialog reopens for the next day's spin.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardBonus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J14 daily bonus wheel: it opens on the game screen from level 8, the spin collects the bonus and
 * stores when, collect pays the value the wheel stopped at, and the next bonus waits 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusWheelTest {

    @Test
    public void wheelSpinsPaysOnCollectAndWaitsADay() {
        GameHost host = startGame(8);
        // At level 8 the wheel opens by itself on the game screen.
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof DailyBonusDialog);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        RewardBonus bonus = RewardStatus.getInstance().getBonus();

        host.tap(GameHost.button("Spin"));

        // The spin itself collects, before Collect is tapped.
        assertFalse(bonus.hasNeverCollected());
        assertFalse(bonus.isBonusReady());
        // Right after a spin almost the whole wait remains: more than the full period less one
        // minute.
        assertTrue(bonus.getRemainingBonusTime() > RewardBonus.COLLECT_BONUS_TIME - 60_000);
        // Waits until the stored player status holds a lastCollect that starts with a nonzero
        // digit; String.valueOf turns a missing entry into "null", which does not match.
        host.framesUntil(() -> String.valueOf(StorageManager.getInstance().getPreferences().getString(PlayerStatus.class.getName())).matches(".*\"lastCollect\":[1-9].*"), 300);

        // 5.5 seconds lets the wheel stop before Collect is tapped.
        host.seconds(5.5f).tap(GameHost.button("Collect")).seconds(1.5f);

        assertNull(GameHost.describe(), GameHost.dialog());
        int reward = PlayerStatus.getInstance().getAvailableCredits() - credits;
        // The credits gained must equal one of the wheel's values.
        assertTrue("paid " + reward, Arrays.stream(bonus.getBonusValues()).anyMatch(value -> value == reward));

        leaveAndComeBack(host);
        // Within the same day, coming back does not open the wheel.
        assertNull("the wheel opened again the same day", GameHost.dialog());
    }

    @Test
    public void theNextDaysWheelStartsUnlitAndThrowsItsCoinsAgain() throws Exception {
        GameHost host = startGame(8);
        DailyBonusDialog dialog = (DailyBonusDialog) GameHost.dialog();
        // Eight seconds let every coin of the first spin fall out of the dialog.
        host.tap(GameHost.button("Spin")).seconds(8);
        assertEquals("the first spin's coins have all fallen", 0, coins(dialog));
        host.tap(GameHost.button("Collect")).seconds(1.5f);

        // a day later the player comes back to the game, which was left open
        RewardBonus bonus = RewardStatus.getInstance().getBonus();
        Field lastCollect = RewardBonus.class.getDeclaredField("lastCollect");
        lastCollect.setAccessible(true);
        // Moving lastCollect back by one full period makes the bonus ready, as a day later would.
        lastCollect.setLong(bonus, lastCollect.getLong(bonus) - RewardBonus.COLLECT_BONUS_TIME);
        leaveAndComeBack(host);
        host.seconds(1);
        // The same dialog object is shown again, not a new one.
        assertSame(GameHost.describe(), dialog, GameHost.dialog());
        // Before the spin, the win overlay's alpha is 0.
        assertEquals("the win overlay is lit before the spin", 0f, winOverlay(dialog).getColor().a, 0.001f);

        host.tap(GameHost.button("Spin")).seconds(5.5f);
        // The next day's spin throws its 50 coins again.
        assertEquals(50, coins(dialog));
    }

    /** The coins of the explosion that are in the dialog. */
    private static int coins(Group dialog) {
        int coins = 0;
        // Counts only the dialog's direct children whose class is named Coin.
        for (Actor actor : dialog.getChildren()) if (actor.getClass().getSimpleName().equals("Coin")) coins++;
        return coins;
    }

    private static Actor winOverlay(Actor actor) {
        // Found by the skin drawable's identity, searched depth-first; null when no image shows
        // it.
        if (actor instanceof Image && ((Image) actor).getDrawable() == AppSkin.getInstance().getDrawable("bonus-wheel-win-overlay")) return actor;
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = winOverlay(child);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void wheelWaitsBelowLevel8UntilTheFirstCollect() {
        startGame(5);

        assertNull(GameHost.describe(), GameHost.dialog());
        // Below level 8 the wheel stays closed, and the bonus stays ready.
        assertTrue(RewardStatus.getInstance().getBonus().isBonusReady());
    }

    /** A returning player with consent (who has answered the ad options) at the given level. */
    private static GameHost startGame(int level) {
        GameHost host = GameHost.launch();
        host.frames(1);
        // The state below is set while the splash screen still shows, so it is in place when the
        // game decides where to go.
        assertTrue(GameHost.screen() instanceof SplashScreen);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        Settings.getInstance().setShowedAdOptionsDialog();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        // 1.5 seconds let any dialog that opens with the game screen appear.
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    /** The player leaves the app and comes back. */
    private static void leaveAndComeBack(GameHost host) {
        // Pausing and then resuming is how the app sees the player leave and return.
        host.pause().resume().seconds(0.5f);
    }
}
