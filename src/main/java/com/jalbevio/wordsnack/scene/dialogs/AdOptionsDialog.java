/*
 * Presents a choice about ads: buy ad removal, accept non-personalized ads, or accept personalized
 * ads. setup builds the widgets and their listeners. willShow refills every text from
 * localization, the shop price and privacy properties each time the dialog opens. layout places
 * everything by fractions of the dialog size. Each choice reports the selected consent status as
 * an event, hides the dialog and records in Settings that it was shown; the purchase path does
 * this only once ads are off. Key hiding and the close button are both disabled, so these three
 * buttons are the only way out.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.privacy.PrivacyProperty;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.ShopProduct;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AdOptionsDialog extends DefaultDialog {

    /**
     * Color for the privacy-policy link text, distinct from the green message text.
     */
    private static final Color LINK_COLOR = new Color(0x4350F5FF);
    private TextButton buyButton;
    private Label message;
    private Label ppLink;
    private TextButton leftButton;
    private TextButton rightButton;

    @Override
    public String getTitle() {
        return L.loc("dialog.removeads.title");
    }

    @Override
    public void layout() {
        super.layout();
        message.setSizeX(0.85f, 0.42f);
        message.setLineHeight(0.2f);
        message.setPositionX(0.5f, 0.61f, Align.center);

        ppLink.setSizeX(0.26f, 0.036f);
        // Right-aligned at 94% of the width. The message spans about 40% to 82% of the height, so
        // the link at 34% sits just below it.
        ppLink.setPositionX(0.94f, 0.34f, Align.right);

        buyButton.setSizeX(0.33f, 0.17f);
        buyButton.setPositionX(0.5f, 0.30f, Align.center);
        buyButton.getLabel().setSizeX(0.75f, 0.5f);
        buyButton.getLabel().setPositionX(0.5f, 0.53f, Align.center);
        buyButton.getLabel().setLineHeight(0.45f);

        leftButton.setSizeX(0.38f, 0.15f);
        // The two consent buttons are anchored at their facing corners, at 48% and 52% of the
        // width, which leaves a centered gap of 4% of the width between them.
        leftButton.setPositionX(0.48f, 0.07f, Align.bottomRight);

        rightButton.setSizeX(0.38f, 0.15f);
        rightButton.setPositionX(0.52f, 0.07f, Align.bottomLeft);
    }

    @Override
    protected void setup() {
        super.setup();
        message = new Label(null, Align.center, new Color(0x175F02FF), "letter");
        message.setWrap(true);

        ppLink = new Label(null, Align.right, LINK_COLOR, "letter");
        // Enabling touch lets the label receive the click that opens the privacy policy.
        ppLink.setTouchable(Touchable.enabled);
        ppLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showPrivacyPolicy();
            }
        });

        buyButton = new TextButton(null, "red");
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The dialog closes only if ads are off when the purchase callback runs; otherwise
                // it stays open so a consent option can still be picked.
                ShopManager.getInstance().purchaseProduct(ShopProduct.NoAds, () -> {
                    if (!AdManager.getInstance().areAdsOn()) {
                        // This path reports NONE rather than a consent level, and unlike the other
                        // two buttons it stores no consent status in PrivacyManager.
                        Events.adOptionSelected(ConsentStatus.NONE);
                        DialogManager.getInstance().hideDialog(AdOptionsDialog.this);
                        Settings.getInstance().setShowedAdOptionsDialog();
                    }
                });
            }
        });

        leftButton = new TextButton(null, "blue");
        leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // Stores non-personalized consent, then takes the same event, hide and Settings
                // steps as the other buttons.
                PrivacyManager.getInstance().setConsentStatus(ConsentStatus.NON_PERSONALIZED_ADS);
                Events.adOptionSelected(ConsentStatus.NON_PERSONALIZED_ADS);
                DialogManager.getInstance().hideDialog(AdOptionsDialog.this);
                Settings.getInstance().setShowedAdOptionsDialog();
            }
        });

        rightButton = new TextButton(null, "blue");
        rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
                Events.adOptionSelected(ConsentStatus.PERSONALIZED_ADS);
                DialogManager.getInstance().hideDialog(AdOptionsDialog.this);
                Settings.getInstance().setShowedAdOptionsDialog();
            }
        });

        addActors(buyButton,
                leftButton,
                rightButton,
                message,
                ppLink);
    }

    @Override
    protected boolean canHideByKey() {
        // Back-key hiding is off, so the dialog can only be left through one of its three buttons.
        return false;
    }


    @Override
    String getTitleDrawable() {
        // Null makes DefaultDialog use its generic decor title image instead of a localized title
        // drawable.
        return null;
    }

    @Override
    protected void willShow() {
        super.willShow();
        // Reported on every show, before the texts are filled in.
        Events.adOptionShown();
        PrivacyManager mgr = PrivacyManager.getInstance();

        // Joins the localized remove-ads text, with the NoAds price filled in, and the privacy ads
        // message on a new line. Rebuilding it on each show keeps the price and the language
        // current.
        message.setText(L.loc("dialog.removeads.message", ShopManager.getInstance().getProduct(ShopProduct.NoAds).getFormattedPrice()) + "\n" +
                mgr.getPrivacyProperty(PrivacyProperty.ADS_MESSAGE));
        // Looked up by a raw key string, unlike the PrivacyProperty constants used for the other
        // texts.
        ppLink.setText(mgr.getPrivacyProperty("ads.learn_more"));

        buyButton.setText(mgr.getPrivacyProperty(PrivacyProperty.ADS_PURCHASE));
        leftButton.setText(mgr.getPrivacyProperty(PrivacyProperty.ADS_NON_PERSONALIZED_ADS));
        rightButton.setText(mgr.getPrivacyProperty(PrivacyProperty.ADS_PERSONALIZED_ADS));
    }

    @Override
    protected boolean isCloseEnabled() {
        // Combined with canHideByKey returning false, this leaves the three choice buttons as the
        // only exits.
        return false;
    }
}
