/*
 * Drives the shop through the screen and through a BillingClient built inside the test. startGame
 * puts a consented player in the game at a given level. From there the tests tap the status bar's
 * ShopSection, the hint button or the banner strip, and read the shop through rowButton and
 * visible labels. For a restore, connectedClient and buyAndAcknowledge make the account own ad
 * removal before the tap. The finally block consumes that purchase again. Credits and the purchase
 * count from AccountData are compared before and after each purchase.
 */
package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.screens.game.HintButton;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J13 shop (issue 10): the shop opens from the status bar and from a hint the player can't afford,
 * a purchase against the billing stand-in ends unpaid, a pack Play charged for pays what shop.xml
 * says once the billing cloud function verified it, and a restored ad removal turns the ads off and
 * drops the shop's ad row.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {

    @Test
    public void shopOpensFromTheStatusBarWithThePacksOfShopXml() {
        GameHost host = startGame(3);

        host.tap(statusBarSection("ShopSection")).seconds(0.5f);

        assertTrue(GameHost.describe(), GameHost.dialog() instanceof ShopDialog);
        // each pack's button shows the price the store lists for it
        assertEquals("€0.99", rowButton(String.valueOf(ShopProduct.Credits1.getCredits())).getText().toString());
        // Rows are found by the credit count their label shows, so these prices follow the packs'
        // getCredits values.
        assertEquals("€19.99", rowButton(String.valueOf(ShopProduct.Credits20.getCredits())).getText().toString());
        assertEquals("€2.99", rowButton("Remove ads").getText().toString());
        assertNotNull(rowButton("Restore purchases"));
        GameHost.button("Free");
    }

    @Test
    public void hintThePlayerCannotAffordOpensTheShopInstead() {
        GameHost host = startGame(3);
        // Ten credits is below the hint price, 120 under the defaults RemoteConfigRefreshTest
        // checks, so the tap can't buy a hint.
        PlayerStatus.getInstance().setCredits(10);

        host.tap(GameHost.visible(HintButton.class, b -> true).get(0)).seconds(0.5f);

        assertTrue(GameHost.describe(), GameHost.dialog() instanceof ShopDialog);
        // The balance is still 10, so nothing was charged for the hint.
        assertEquals(10, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void purchasesEndUnpaidFromTheShopAndFromTheBannerStrip() throws Exception {
        GameHost host = startGame(3);
        // Balance before any purchase, compared again after each attempt.
        int credits = PlayerStatus.getInstance().getAvailableCredits();

        host.tap(statusBarSection("ShopSection")).seconds(0.5f);
        Dialog shop = GameHost.dialog();
        host.tap(rowButton(String.valueOf(ShopProduct.Credits1.getCredits()))).seconds(0.5f);

        // A failed purchase leaves the same shop dialog open rather than closing or replacing it.
        assertSame(shop, GameHost.dialog());
        assertTrue(GameHost.describe(), GameHost.describe().contains("THE PURCHASE FAILED."));
        // Read through reflection on Dialog, so a spinner left running after the failure fails the
        // test.
        assertFalse("the shop still shows its loading overlay", loadingShown(shop));
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
        assertEquals(0, AccountData.getInstance().getPurchases());
        assertNotNull("the pack is still offered", rowButton(String.valueOf(ShopProduct.Credits1.getCredits())));

        // the strip under the game offers ad removal; yes starts the purchase, which ends unpaid
        host.key(android.view.KeyEvent.KEYCODE_BACK).seconds(0.5f);
        host.tap(GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("BannerSection")).get(0)).seconds(0.5f);
        // The offer shows the same €2.99 as the shop's Remove ads row.
        assertTrue(GameHost.describe(), GameHost.describe().contains("€2.99"));
        host.tap(GameHost.button("Yes")).seconds(0.5f);

        assertTrue(AdManager.getInstance().areAdsOn());
        assertEquals(credits, PlayerStatus.getInstance().getAvailableCredits());
    }

    @Test
    public void restoredAdRemovalTurnsTheAdsOffAndDropsTheShopsAdRow() {
        GameHost host = startGame(3);
        host.tap(statusBarSection("ShopSection")).seconds(0.5f);
        List<Purchase> bought = new ArrayList<>();
        // This client is separate from the game's own. Its listener gathers what the purchase flow
        // delivers into bought.
        BillingClient account = connectedClient(host.activity, bought);
        // the Play account bought and kept ad removal on an earlier install
        String token = buyAndAcknowledge(account, bought, host.activity, ShopProduct.NoAds.getIdentifier());
        try {
            // Restore is tapped as soon as the account owns the acknowledged ad removal. The game
            // learns of it only through this tap.
            host.tap(rowButton("Restore purchases"));
            // shows compares ignoring case. The loop waits up to 300 frames for the confirmation.
            host.framesUntil(() -> shows("Your purchases have been restored."), 300);

            assertFalse(AdManager.getInstance().areAdsOn());
            assertTrue(AccountData.getInstance().isPremium());
            // With ads removed, the shop no longer lists a Remove ads row.
            assertTrue(GameHost.describe(), GameHost.visible(Label.class, l -> l.getText().toString().equals("Remove ads")).isEmpty());
            assertEquals(0f, GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals("BannerSection")).get(0).getHeight(), 0f);
        } finally {
            // Consuming the token in finally makes the account stop owning ad removal even when an
            // assert above fails.
            account.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (result, t) -> { });
        }
    }

    @Test
    public void aPaidCreditsPackBoughtInTheShopPaysItsCoinsOnce() {
        GameHost host = startGame(3);
        int credits = PlayerStatus.getInstance().getAvailableCredits();
        host.tap(statusBarSection("ShopSection")).seconds(0.5f);

        // The grant makes the next billing flow for this product complete as paid.
        BillingClient.grantPurchaseForTest(ShopProduct.Credits3.getIdentifier()); // Play charges the player for it
        host.tap(rowButton(String.valueOf(ShopProduct.Credits3.getCredits())));
        // Waits up to 600 frames for the thank-you message, then two more seconds so any second
        // payout would already have landed.
        host.framesUntil(() -> shows("Thank you! You received 700 coins."), 600).seconds(2);

        // With 700 coins per pack, paying twice would show as credits + 1400 and fail here.
        assertEquals(credits + 700, PlayerStatus.getInstance().getAvailableCredits());
        // One paid purchase is counted once in the account data.
        assertEquals(1, AccountData.getInstance().getPurchases());
    }

    /** A returning player with consent at the given level, set while the splash screen loads. */
    private static GameHost startGame(int level) {
        GameHost host = GameHost.launch();
        host.frames(1);
        // Settings set next are in place before the game screen is built. This makes the test
        // independent of stored data from an earlier run.
        assertTrue(GameHost.screen() instanceof SplashScreen);
        PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
        Settings.getInstance().setGameStarted();
        PlayerStatus.getInstance().getLevelProgress().setLevel(level);
        return host.framesUntil(() -> GameHost.screen() instanceof GameScreen, 3000).seconds(1.5f);
    }

    private static Actor statusBarSection(String name) {
        // The first visible actor whose simple class name matches. It fails if there is none.
        return GameHost.visible(Actor.class, a -> a.getClass().getSimpleName().equals(name)).get(0);
    }

    /** The button of the shop row whose description is the given text. */
    private static TextButton rowButton(String description) {
        // Rows are groups whose class is nested in ShopDialog, since their names start with
        // ShopDialog's name followed by $.
        for (Group row : GameHost.visible(Group.class, g -> g.getClass().getName().startsWith(ShopDialog.class.getName() + "$"))) {
            TextButton button = null;
            boolean match = false;
            for (Actor child : row.getChildren()) {
                // A row matches when any Label child has exactly the description. Its button is
                // the last TextButton child seen.
                if (child instanceof Label && ((Label) child).getText().toString().equals(description)) match = true;
                if (child instanceof TextButton) button = (TextButton) child;
            }
            if (match && button != null) return button;
        }
        // Failing with the screen description shows which rows were actually visible.
        throw new AssertionError("no shop row '" + description + "':\n" + GameHost.describe());
    }

    private static boolean shows(String text) {
        // Matching ignores case, so the same helper finds messages in any capitalization.
        return !GameHost.visible(Label.class, l -> l.getText().toString().equalsIgnoreCase(text)).isEmpty();
    }

    private static boolean loadingShown(Dialog dialog) throws ReflectiveOperationException {
        // loading is a private field of Dialog, made readable here. The overlay counts as shown
        // while that actor is visible.
        Field loading = Dialog.class.getDeclaredField("loading");
        loading.setAccessible(true);
        return ((Actor) loading.get(dialog)).isVisible();
    }

    private static BillingClient connectedClient(Activity activity, List<Purchase> bought) {
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> { if (purchases != null) bought.addAll(purchases); })
                .enablePendingPurchases().build();
        // Both callbacks are empty. The calls that follow use the client right after
        // startConnection without waiting for setup.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return client;
    }

    /** Buys the product on the account as Play would after payment, and acknowledges it. */
    private static String buyAndAcknowledge(BillingClient client, List<Purchase> bought, Activity activity, String productId) {
        List<ProductDetails> details = new ArrayList<>();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build())).build(),
                (result, list) -> details.addAll(list));
        BillingClient.grantPurchaseForTest(productId);
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build());
        // The purchase comes from the listener set in connectedClient. bought.get(0) fails if the
        // flow delivered nothing.
        String token = bought.get(0).getPurchaseToken();
        // The token is acknowledged, so the purchase counts as kept, and then returned so the
        // caller can consume it when done.
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), result -> { });
        return token;
    }
}
