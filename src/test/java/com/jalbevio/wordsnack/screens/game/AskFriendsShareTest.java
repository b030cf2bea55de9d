/*
 * Starts at level 3 as a returning player and taps the ask-friends button. It then checks the
 * screenshot written to the cache directory and the chooser intent that wraps the share intent.
 * startGame sets consent, the start flag and the level on the singletons while the splash screen
 * shows, then waits for the game screen and lets 1.5 seconds pass. The tap produces both the file
 * and the activity start, so the test waits for a pending start before reading the file.
 */
package com.jalbevio.wordsnack.screens.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J12 ask friends: the share button on the game screen writes a screenshot of the board to
 * screenshot.png and opens the system's share sheet with it and the help message of the level.
 */
@RunWith(RobolectricTestRunner.class)
public class AskFriendsShareTest {

    @Test
    public void askFriendsSharesAScreenshotThroughTheShareSheet() throws IOException {
        GameHost host = startGame(3);

        // The predicate accepts any visible AskFriendsButton, and the first one is tapped.
        host.tap(GameHost.visible(AskFriendsButton.class, b -> true).get(0));
        // Peeking does not take the intent off the queue, so getNextStartedActivity below still
        // returns it.
        host.framesUntil(() -> shadowOf(host.activity).peekNextStartedActivity() != null, 60);

        File screenshot = new File(host.activity.getCacheDir(), "shared-images/screenshot.png");
        assertTrue(screenshot.isFile());
        // The first four bytes must match the start of the PNG file signature, which rules out an
        // empty or text file.
        byte[] signature = new byte[4];
        try (InputStream in = new FileInputStream(screenshot)) {
            assertEquals(4, in.read(signature));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);

        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent sits inside the chooser under EXTRA_INTENT. It carries the image
        // as a stream and a text naming the level.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Can you help me with level 3?"));
    }

    /** A returning player with consent at the given level, set while the splash screen loads. */
    private static GameHost startGame(int level) {
        GameHost host = GameHost.launch();
        host.frames(1);
        assertTrue(GameHost.screen() instanceof SplashScreen);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        // Returns the host from the wait chain so the test can go on from the game screen.
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }
}
