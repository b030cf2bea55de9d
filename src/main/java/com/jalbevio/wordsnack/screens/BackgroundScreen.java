/*
 * Base for screens that draw a full-screen background image with a coloured strip pinned to the
 * bottom edge for the banner ad. setupStage creates both actors. layout and willShow size the
 * strip from the ad manager's current banner height. A listener registered in the strip's
 * constructor resizes it whenever that height changes and passes the new height to
 * onBannerHeightChanged. The strip is visible only when a subclass returns true from hasBannerAd,
 * and tapping it with privacy consent offers the remove-ads purchase at its formatted price.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.ads.AdsNetwork;

abstract public class BackgroundScreen extends AbstractScreen {

    protected Image background;
    protected BaseWidgetGroup bannerSection;

    private void setupBackground() {
        background = new Image("background");
        addActor(background);
    }

    private void setupBannerSection() {
        bannerSection = new BannerSection(this);
        addActor(bannerSection);
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);
        // background and bannerSection are only created in setupStage, so layout can run before they exist.
        if (background != null) layoutBackground();
        if (bannerSection != null) {
            ((BannerSection) bannerSection).resize();
            bannerSection.setPositionX(0.5f, 0f, Align.bottom);
            // Visibility is re-checked on every layout, so a change in a subclass's hasBannerAd
            // answer takes effect at the next layout.
            bannerSection.setVisible(hasBannerAd());
        }
    }

    void layoutBackground() {
        // If sizing with these arguments leaves the image shorter than the screen, it is sized
        // again with the two arguments swapped.
        background.setSizeX(1f, -1f);
        if (background.getHeight() < Gdx.graphics.getHeight()) {
            background.setSizeX(-1f, 1f);
        }
        // The vertical centre is raised by half the bottom safe inset so the image stays centred over
        // the area above that inset.
        background.setPositionX(0.5f, Gdx.graphics.getHeight() * 0.5f + Gdx.graphics.getSafeInsetBottom() * 0.5f, Align.center);
    }

    @Override
    public void setupStage() {
        setupBackground();
        setupBannerSection();
    }

    @Override
    public void willShow() {
        super.willShow();
        if (bannerSection != null) {
            ((BannerSection) bannerSection).resize();
        }
    }

    @Override
    public boolean hasBannerAd() {
        // Defaults to no banner, which keeps the strip hidden; subclasses override this to show
        // it.
        return false;
    }

    /**
     * Called with the strip's new height, which includes the bottom safe inset or is 0 when ads
     * are off, each time the ad manager reports a banner height change. Empty by default.
     */
    protected void onBannerHeightChanged(float height) {
    }

    private static class BannerSection extends BaseWidgetGroup {

        /**
         * Owning screen, held so height changes can be forwarded to its onBannerHeightChanged.
         */
        private final BackgroundScreen screen;

        public BannerSection(BackgroundScreen screen) {
            this.screen = screen;

            setBackground("fill");
            setColor(new Color(0x1B0801FF));

            // Sized at construction so the strip already has a height before the first layout.
            resize();

            // Tapping the banner area offers the remove-ads purchase
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PrivacyManager privacyManager = PrivacyManager.getInstance();
                    // Without consent the tap does nothing.
                    if (privacyManager.hasConsent()) {
                        ShopProduct product = ShopProduct.NoAds;
                        String message = L.loc("dialog.removeads.message", ShopManager.getInstance().getProduct(product).getFormattedPrice());
                        // The no button has no action. Yes starts the purchase, and the callback
                        // passed to purchaseProduct hides the dialog when it runs.
                        AlertDialog.show(L.loc("dialog.removeads.title"), message, L.loc("dialog.no"),
                                null, L.loc("dialog.yes"),
                                () -> ShopManager.getInstance().purchaseProduct(product,
                                        () -> DialogManager.getInstance().hideDialog()));
                    }
                }
            });

            // Each height change from the ad manager resizes the strip and then notifies the
            // owning screen with the resulting height.
            AdManager.getInstance().registerBannerHeightChangeListener(
                    bannerHeight -> sizeChanged((float) bannerHeight)
            );
        }

        private void sizeChanged(float height) {
            screen.onBannerHeightChanged(resize(height));
        }

        /**
         * Used by layout and willShow. Unlike the ad-driven path through sizeChanged, this does
         * not call onBannerHeightChanged.
         */
        public float resize() {
            return resize(AdManager.getInstance().getBannerHeight());
        }

        /**
         * Adds the bottom safe inset to the banner height, then forces 0 when ads are off or AdMob
         * is not initialized. Example: banner 50 plus inset 34 gives 84, but with ads off the
         * result is 0 even though the inset is 34. The width is always the full screen width.
         */
        private float resize(float height) {
            height += Gdx.graphics.getSafeInsetBottom();
            if (!AdManager.getInstance().areAdsOn() || !AdManager.getInstance().isNetworkInitialized(AdsNetwork.AdMob)) {
                height = 0f;
            }
            setSize(Gdx.graphics.getWidth(), height);
            return height;
        }
    }
}
