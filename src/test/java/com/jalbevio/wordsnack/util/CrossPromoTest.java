/*
 * Checks when the cross-promotion button shows and what a touch does. remoteConfigPromotesIn
 * writes the promoted languages into RemoteConfig by reflection, the same way a config fetch
 * would. The first test completes level 9 so the check runs as level 10 loads, then taps the
 * button. The second calls CrossPromo.shouldShowButton directly to count shows against the limit.
 * Settings.getCrossPromoButtonLevels holds the show count that both tests read.
 */
package com.jalbevio.wordsnack.util;

import static com.jalbevio.wordsnack.Player.boardWords;
import static com.jalbevio.wordsnack.Player.startPastPromptsAt;
import static com.jalbevio.wordsnack.Player.swipeAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.game.CrossPromoButton;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J28: the button for the other game shows from level 10, in the languages the remote config
 * names, until it has been shown 30 times (a touch counts 5); a touch opens that game's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {

    @Test
    public void theButtonAppearsAtLevelTenInAPromotedLanguageAndOpensTheStore() throws Exception {
        GameHost host = startPastPromptsAt(9);
        assertFalse(button().isVisible());
        // The language is set before level 9 is finished, so the check made as level 10 loads sees
        // it.
        remoteConfigPromotesIn("en");
        List<String> next = Arrays.asList(LevelManager.getInstance().getLevelData(10).getWords());
        swipeAll(host);
        host.framesUntil(() -> boardWords().equals(next), 600).seconds(1);
        assertTrue(button().isVisible());
        // One show so far.
        assertEquals(1, Settings.getInstance().getCrossPromoButtonLevels());

        host.tap(button());
        Intent store = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.jalbevio.wordpark", store.getDataString());
        // The touch adds 5 to the one show: 1 + 5 = 6.
        assertEquals(1 + 5, Settings.getInstance().getCrossPromoButtonLevels());
    }

    @Test
    public void theButtonStaysHiddenInOtherLanguagesAndAfterThirtyShows() throws Exception {
        GameHost host = startPastPromptsAt(10);
        assertFalse("English is not promoted by default", button().isVisible());
        // No shows were counted while English was not promoted.
        assertEquals(0, Settings.getInstance().getCrossPromoButtonLevels());

        remoteConfigPromotesIn("en");
        int shown = 0;
        // The test expects each true result to count as a show. Of 40 calls at level 10, exactly
        // 30 return true, and every later call returns false.
        for (int i = 0; i < 40; i++) if (CrossPromo.shouldShowButton(10)) shown++;
        assertEquals(30, shown);
        assertFalse(CrossPromo.shouldShowButton(10));
        // Level 9 is below the starting level, so it is false as well.
        assertFalse(CrossPromo.shouldShowButton(9));
    }

    private static CrossPromoButton button() {
        // Searches only the stage's top-level actors; a button nested in a group would not be
        // found.
        for (Actor actor : GameHost.screen().stage.getActors()) if (actor instanceof CrossPromoButton) return (CrossPromoButton) actor;
        throw new AssertionError("no cross promo button");
    }

    /** What a fetch of the remote config does: AndroidFirebaseRemoteConfigService sets the RemoteConfig field. */
    private static void remoteConfigPromotesIn(String... languages) throws ReflectiveOperationException {
        // The private field is set through reflection on the RemoteConfig singleton, so it
        // replaces whatever languages it held.
        Field field = RemoteConfig.class.getDeclaredField("crossPromoLanguages");
        field.setAccessible(true);
        field.set(RemoteConfig.getInstance(), languages);
    }
}
