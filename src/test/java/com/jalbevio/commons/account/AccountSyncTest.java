package com.jalbevio.commons.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J24: with consent the player gets a Firebase account whose data lives in Firestore under
 * users/uid; progress made on another device comes back when the data loads, and a Facebook login
 * on a fresh install takes over the account linked to that Facebook id.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {

    @Test
    public void consentRegistersAnAccountAndAHigherLevelOnTheServerIsTakenOver() {
        // The local level is 3 before the server value changes.
        GameHost host = launchInGameAtLevel3();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(user.getUid(), AuthenticationData.getInstance().getUserId());
        assertEquals(user.getEmail(), AuthenticationData.getInstance().getEmail());
        // Source.SERVER skips the local cache, so this shows the account was written to Firestore.
        DocumentSnapshot saved = serverUser().get(Source.SERVER).getResult();
        assertEquals(user.getEmail(), saved.getString("login"));

        // Progress is kept per language code; 7 is above the local 3.
        serverUser().update(Collections.singletonMap("progress", Collections.singletonMap("EN", 7)));
        AccountManager.getInstance().loadData(true);
        // One second lets the load finish and be applied.
        host.seconds(1);

        assertEquals(7, PlayerStatus.getInstance().getLevelProgress().level());
        // Compared sorted and upper-cased, so letter order and case do not matter.
        String letters = LevelManager.getInstance().getLevelData(7).getCharacters();
        assertEquals("the game shows level 7", sorted(letters), sorted(PlayerStatus.getInstance().getLevelProgress().getCharacters()));
    }

    @Test
    public void aLowerLevelOnTheServerNeverMovesThePlayerBack() {
        GameHost host = launchInGameAtLevel3();
        serverUser().update(Collections.singletonMap("progress", Collections.singletonMap("EN", 2)));
        AccountManager.getInstance().loadData(true);
        host.seconds(1);

        // The server's 2 is ignored and the local 3 is kept.
        assertEquals(3, PlayerStatus.getInstance().getLevelProgress().level());
    }

    @Test
    public void afterAFullSaveOnlyChangedFieldsAreSent() {
        GameHost host = launchInGameAtLevel3();
        AccountManager.getInstance().saveData(true);
        host.frames(2);
        // Changed on the server only, after the full save.
        serverUser().update(Collections.singletonMap("usedHints", 9)); // the server knows hints from another device

        AbstractAccountData.getInstance().setNotificationToken("token-2");
        AccountManager.getInstance().saveData(true);
        host.frames(2);

        Map<String, Object> server = serverUser().get(Source.SERVER).getResult().getData();
        assertEquals("token-2", server.get("notificationToken"));
        // Firestore returns whole numbers as Long, hence the cast to Number.
        assertEquals("an unchanged field is not overwritten", 9L, ((Number) server.get("usedHints")).longValue());
    }

    @Test
    public void withoutSyncFieldsAChangeIsSavedInFull() {
        GameHost host = launchInGameAtLevel3();
        AccountManager.getInstance().saveData(true);
        host.frames(2);

        AccountManager.getInstance().setSyncFields(); // the framework's default: no sync fields
        AbstractAccountData.getInstance().setNotificationToken("token-3");
        AccountManager.getInstance().saveData(true);
        host.frames(2);

        assertEquals("token-3", serverUser().get(Source.SERVER).getResult().getString("notificationToken"));
    }

    @Test
    public void facebookLoginOnAFreshInstallTakesOverTheAccountLinkedToIt() {
        // no account is linked to Facebook yet (the Facebook stand-in signs in one user for all tests)
        for (DocumentSnapshot user : FirebaseFirestore.getInstance().collection("users").get(Source.SERVER).getResult().getDocuments())
            if (user.getString("facebookId") != null) user.getReference().delete();
        // The first login links a new account to the Facebook id.
        GameHost host = facebookLoginOnTheStartScreen();
        String linked = AuthenticationData.getInstance().getUserId();
        PlayerStatus.getInstance().getLevelProgress().setLevel(4);
        PlayerStatus.getInstance().setCredits(345);
        // Saved before finishing, so the server holds level 4 and 345 credits.
        AccountManager.getInstance().saveData(true); // the game's save, due every two minutes
        host.finish();
        // With the preferences emptied, the next launch starts with no local progress and no
        // account.
        clearAppData();

        // Waits up to 600 frames for the linked account to come back, then one second for its
        // data.
        facebookLoginOnTheStartScreen().framesUntil(() -> linked.equals(AuthenticationData.getInstance().getUserId()), 600).seconds(1);

        assertEquals(4, PlayerStatus.getInstance().getLevelProgress().level());
        assertEquals(345, PlayerStatus.getInstance().getAvailableCredits());
    }

    /** A player with consent logs in with Facebook on the start screen. */
    private static GameHost facebookLoginOnTheStartScreen() {
        GameHost host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        FacebookManager.getInstance().logout(); // the Facebook stand-in keeps its session in the process
        host.seconds(1).tap(GameHost.button("Login"));
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 600);
    }

    /** Android's "clear data": every preference file of the app is emptied. */
    private static void clearAppData() {
        Context app = RuntimeEnvironment.getApplication();
        // Each file name without .xml is its preference name: settings.xml gives settings. commit
        // writes at once.
        for (String file : new File(app.getApplicationInfo().dataDir, "shared_prefs").list())
            app.getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static DocumentReference serverUser() {
        // Needs a signed-in Firebase user; the document is users/<uid>.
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
        // The first run only ends once both values are stored, so the relaunch reads them.
        host.finish();

        host = GameHost.launch();
        // The second launch must reach the game screen within 3000 frames.
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1);
    }

    private static String sorted(String letters) {
        char[] chars = letters.toUpperCase().toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
