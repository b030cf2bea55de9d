package com.jalbevio.wordsnack.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J27: the game's events reach Firebase Analytics through EventManager, with the event's fields
 * as parameters, and only with consent.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    @Test
    public void startingALevelLogsLevelStartWithItsFields() {
        // The event list persists across launches in the run, so only events after this count are
        // checked.
        int before = analyticsEvents().size();
        launchInGameAtLevel3();

        List<Bundle> events = analyticsEvents();
        Bundle levelStart = null;
        // If level 3 logs level_start more than once, the last one is checked.
        for (Bundle event : events.subList(before, events.size()))
            if ("level_start".equals(event.getString("name"))) levelStart = event;
        // On failure the message lists the new events.
        assertTrue(events.subList(before, events.size()).toString(), levelStart != null);
        // Parameters arrive as strings, so the level reads back as "3".
        assertEquals("3", levelStart.getString("level"));
        assertEquals("en", levelStart.getString("language"));
    }

    @Test
    public void eventsAreDroppedUntilThePlayerConsents() {
        GameHost.launch(); // no frame yet, so the online consent check has not answered
        int before = analyticsEvents().size();
        // Without consent the event is dropped, so the count stays the same.
        Events.levelStarted(1);
        assertEquals(before, analyticsEvents().size());

        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        // After consent, the same call logs exactly one event.
        Events.levelStarted(1);
        assertEquals(before + 1, analyticsEvents().size());
        assertEquals("level_start", analyticsEvents().get(before).getString("name"));
    }

    /** The events the analytics stand-in has kept so far. */
    @SuppressWarnings("unchecked")
    private static List<Bundle> analyticsEvents() {
        try {
            Field events = FirebaseAnalytics.class.getDeclaredField("events");
            events.setAccessible(true);
            // Reads the private "events" field and copies it, so events logged later do not change
            // the returned list.
            return new ArrayList<>((List<Bundle>) events.get(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())));
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of passing silently.
            throw new AssertionError(e);
        }
    }

    /** Consent is given on the first run; the app is then started again and goes to level 3. */
    private static GameHost launchInGameAtLevel3() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        // the player goes on a moment: the game stores and flushes its data in the background
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted()
                && StorageManager.getInstance().get(PlayerStatus.class).getLevelProgress().level() == 3, 600);
        // The first host is finished only after storage holds the level, so the relaunch reads
        // level 3.
        host.finish();

        host = GameHost.launch();
        // One second after the game screen appears lets its start-of-level events be logged.
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
    }
}
