package com.jalbevio.commons.account;

import static org.junit.Assert.assertEquals;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J24: with consent the player gets a Firebase account whose data lives in Firestore under
 * users/uid; progress made on another device comes back when the data loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    @Test
    public void consentRegistersAnAccountAndAHigherLevelOnTheServerIsTakenOver() {
        GameHost host = launchInGameAtLevel3();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(user.getUid(), AuthenticationData.getInstance().getUserId());
        assertEquals(user.getEmail(), AuthenticationData.getInstance().getEmail());
        DocumentSnapshot saved = serverUser().get(Source.SERVER).getResult();
        assertEquals(user.getEmail(), saved.getString("login"));

        serverUser().update(Collections.singletonMap("progress", Collections.singletonMap("EN", 7)));
        AccountManager.getInstance().loadData(true);
        host.seconds(1);

        assertEquals(7, PlayerStatus.getInstance().getLevelProgress().level());
        String letters = LevelManager.getInstance().getLevelData(7).getCharacters();
        assertEquals("the game shows level 7", sorted(letters), sorted(PlayerStatus.getInstance().getLevelProgress().getCharacters()));
    }

    @Test
    public void aLowerLevelOnTheServerNeverMovesThePlayerBack() {
        GameHost host = launchInGameAtLevel3();
        serverUser().update(Collections.singletonMap("progress", Collections.singletonMap("EN", 2)));
        AccountManager.getInstance().loadData(true);
        host.seconds(1);

        assertEquals(3, PlayerStatus.getInstance().getLevelProgress().level());
    }

    @Test
    public void afterAFullSaveOnlyChangedFieldsAreSent() {
        GameHost host = launchInGameAtLevel3();
        AccountManager.getInstance().saveData(true);
        host.frames(2);
        serverUser().update(Collections.singletonMap("usedHints", 9)); // the server knows hints from another device

        AbstractAccountData.getInstance().setNotificationToken("token-2");
        AccountManager.getInstance().saveData(true);
        host.frames(2);

        Map<String, Object> server = serverUser().get(Source.SERVER).getResult().getData();
        assertEquals("token-2", server.get("notificationToken"));
        assertEquals("an unchanged field is not overwritten", 9L, ((Number) server.get("usedHints")).longValue());
    }

    private static DocumentReference serverUser() {
        return FirebaseFirestore.getInstance().document("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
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
        host.finish();

        host = GameHost.launch();
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
    }

    private static String sorted(String letters) {
        char[] chars = letters.toUpperCase().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
