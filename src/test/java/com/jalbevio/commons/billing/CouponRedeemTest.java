package com.jalbevio.commons.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J21 coupons: a coupon in the launch intent, as extras or as a code looked up in Firestore, is
 * applied on the game screen; a code is used once (its document is deleted) and only by the app it
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponRedeemTest {
    /**
     * Credits a fresh player starts with; each expected message adds the coupon to them, e.g. 300
     * + 50 = 350.
     */
    private static final int START_CREDITS = 300;

    @Test
    public void couponExtrasOfTheLaunchIntentAreCreditedOnTheGameScreen() {
        // No code: the extras alone carry the type and amount.
        GameHost host = startGame(null, null, "type=coins", "amount=50");

        host.framesUntil(() -> shows("Coupon redeemed: 350 coins."), 300);
        assertEquals(START_CREDITS + 50, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void couponCodeFromFirestoreIsAppliedOnceAndDeletedOnTheFirstRun() {
        // a first run: the code waits for the game screen, where consent has been settled
        GameHost host = GameHost.launch("coupon=WELCOME25");
        // Written after the launch, but before the game screen, where the code is looked up.
        serverWrites("WELCOME25", coupon("coins", 25, null));
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
        host.tap(GameHost.button("Play")).seconds(0.5f);
        // where the device's region asks for it, the consent dialog comes first
        for (Actor consent : GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("ConsentButton")))
            host.tap(consent);

        host.framesUntil(() -> shows("Coupon redeemed: 325 coins."), 600);
        assertEquals(START_CREDITS + 25, PlayerStatus.getInstance().getAvailableCredits());
        // The code's document is gone once it is redeemed, so the code cannot be used again.
        assertFalse(exists("WELCOME25"));

        // the Settings coupon entry asks again with the same code
        CouponManager.getInstance().getCoupon("WELCOME25", null);
        host.framesUntil(() -> shows("The coupon WELCOME25 is not valid."), 300);
        // The refused second lookup must leave the credits as they were.
        assertEquals(START_CREDITS + 25, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void couponCodeOfAnotherAppIsRefusedAndKept() {
        // The coupon names another app's bundleId, so this app refuses it.
        GameHost host = startGame("OTHERAPP", coupon("coins", 25, "com.example.other"), "coupon=OTHERAPP");

        host.framesUntil(() -> shows("The coupon OTHERAPP is not valid."), 300);
        assertEquals(START_CREDITS, PlayerStatus.getInstance().getAvailableCredits());
        // A refused code stays on the server; the test deletes it itself so that later tests start
        // without it.
        assertTrue(exists("OTHERAPP"));
        document("OTHERAPP").delete();
    }

    @Test
    public void adsCouponRemovesTheAds() {
        GameHost host = startGame(null, null, "type=ads", "amount=0");

        // An amount of 0 still reports the 300 starting coins.
        host.framesUntil(() -> shows("Coupon redeemed: no more ads and 300 coins."), 300);
        assertFalse(AdManager.getInstance().areAdsOn());
    }

    /**
     * A returning player with consent at level 3, launched with the given extras, while the coupon
     * server has written the given coupon.
     */
    private static GameHost startGame(String code, Map<String, Object> couponData, String... extras) {
        GameHost host = GameHost.launch(extras);
        host.frames(1);
        // Consent, the started game and the level are set while the splash still shows, before the
        // app leaves it.
        assertTrue(GameHost.screen() instanceof SplashScreen);
        // The coupon document must exist before the app looks up the code.
        if (code != null) serverWrites(code, couponData);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(3);
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000);
    }

    private static Map<String, Object> coupon(String type, long amount, String bundleId) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("amount", amount);
        if (bundleId != null) data.put("bundleId", bundleId);
        return data;
    }

    /** The coupon server's side of Firestore. */
    private static DocumentReference document(String code) {
        return FirebaseFirestore.getInstance().collection("coupons").document(code);
    }

    private static void serverWrites(String code, Map<String, Object> data) {
        // The write is expected to have completed by the time set returns.
        assertTrue(document(code).set(data).isSuccessful());
    }

    private static boolean exists(String code) {
        // Source.SERVER skips Firestore's local cache, so a deletion made by the app is seen. The
        // task must already be complete when getResult is called.
        return document(code).get(Source.SERVER).getResult().exists();
    }

    private static boolean shows(String text) {
        // equalsIgnoreCase: the label's letter case may differ from the expected text.
        return !GameHost.visible(Label.class, l -> l.getText().toString().equalsIgnoreCase(text)).isEmpty();
    }
}
