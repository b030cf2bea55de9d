/*
 * Checks, after a relaunch with consent stored, that the game's config defaults appear in Firebase
 * Remote Config and come back through ServerConfig and the game's RemoteConfig. The second test
 * publishes a hint price first and follows it to the hint button's label. Both tests reach the
 * game the same way through launchInGameAtLevel3. The RemoteConfigTemplate rule keeps a published
 * template from reaching any later test.
 */
package com.jalbevio.wordsnack;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.HintButton;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J25: with consent the game registers its settings' defaults with Remote Config and refreshes
 * them from there; the values then read back through the game's own config.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRefreshTest {

    /**
     * Before each test the rule creates a temporary folder. After each one it clears the template
     * property, then fetches and activates, so Remote Config drops any value a test published.
     */
    @Rule
    public RemoteConfigTemplate remoteConfig = new RemoteConfigTemplate();

    @Test
    public void theConfigDefaultsReachRemoteConfigAndReadBackAfterTheRefresh() {
        // The first run only stores consent and progress, so the values are read on a second
        // launch that starts with consent already on disk.
        launchInGameAtLevel3();

        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        // Remote Config hands back every value as a string, so the number is compared as text. The
        // same 160 must also come back as the Rate reward below.
        assertEquals("160", remote.getValue("rateReward").asString());
        assertEquals("a field of ServerConfig itself", "600.0", remote.getValue("configRefreshInterval").asString());
        // hintPrice is a map keyed by language code. Its numbers come back as Number, so the
        // English price is compared as a double with no tolerance.
        Map<?, ?> hintPrices = ServerConfig.getInstance().getValue("hintPrice", Map.class);
        assertEquals(120.0, ((Number) hintPrices.get("en")).doubleValue(), 0);

        RemoteConfig config = RemoteConfig.getInstance();
        // The hint cost must match the English entry of the hintPrice map above, 120.
        assertEquals(120, config.getHintCost());
        assertEquals(50, config.getReward(Earnable.Share));
        assertEquals(160, config.getReward(Earnable.Rate));
    }

    @Test
    public void aPublishedHintPriceIsWhatTheHintButtonCostsAfterTheRefresh() throws Exception {
        // Per the rule's format, the template's value is a string of escaped JSON, {"en": 90}. It
        // is published before the launch so that launch's fetch reads it.
        remoteConfig.publish("{\"hintPrice\": \"{\\\"en\\\": 90}\"}");

        launchInGameAtLevel3();

        assertEquals(90, RemoteConfig.getInstance().getHintCost());
        // The price label is the visible Label whose grandparent is the HintButton. get(0) fails
        // if the button shows no such label.
        Label price = GameHost.visible(Label.class, l -> l.getParent().getParent() instanceof HintButton).get(0);
        assertEquals("90", price.getText().toString());
    }

    /** Consent is given on the first run; the app is then started again and goes to level 3. */
    private static GameHost launchInGameAtLevel3() {
        // First launch, waiting up to 3000 frames for the start screen a new player sees.
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        // These three setters change only the in-memory state. The wait after them lasts until
        // storage reads the same values back.
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        // the player goes on a moment: the game stores and flushes its data in the background
        host.framesUntil(() -> StorageManager.getInstance().get(Settings.class).isGameStarted()
                && StorageManager.getInstance().get(PlayerStatus.class).getLevelProgress().level() == 3, 600);
        // Closing the first instance now means the second launch must read everything from
        // storage.
        host.finish();

        // The stored started game sends the second launch straight to the game screen. One more
        // second lets its opening work run.
        host = GameHost.launch();
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
    }
}
