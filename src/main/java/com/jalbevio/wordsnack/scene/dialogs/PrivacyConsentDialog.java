/*
 * Shows a consent dialog that cannot be closed: the user can leave it only by pressing its single
 * accept button, which stores PERSONALIZED_ADS as the consent status. setup builds the widget tree
 * once, layout places every widget as fractions of its parent, and willShow fills in the logo and
 * all texts each time the dialog appears. showDialog asks DialogManager for the instance and
 * attaches a callback, which didConsent calls once and then clears.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.privacy.PrivacyProperty;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.Callback1;

public class PrivacyConsentDialog extends Dialog {

    private BaseWidgetGroup content, contentShadow;
    private Label title, message;

    private Label ppLink, tosLink;
    private Image logo;

    private ConsentButton consentButton;

    /**
     * Set by showDialog after DialogManager returns the dialog, and cleared after its first call,
     * so the callback fires at most once per showDialog.
     */
    private Callback1<ConsentStatus> callback;

    private static final Color BACKGROUND_COLOR = new Color(0xd4d4d4ff);
    private static final Color CONTENT_BACKGROUND_COLOR = new Color(0xebebebff);
    private static final Color TITLE_COLOR = new Color(0xdd8731ff);
    private static final Color MESSAGE_COLOR = new Color(0x494949ff);
    private static final Color LINK_COLOR = new Color(0x4350f5ff);

    public PrivacyConsentDialog() {
        super("privacy");
    }

    @Override
    public String getTitle() {
        // The base Dialog gets no title; the heading shown is the title label inside content.
        return null;
    }

    @Override
    protected boolean isCloseEnabled() {
        // With closing disabled, the only path in this class that hides the dialog is didConsent.
        return false;
    }

    @Override
    public float getDialogHeight() {
        return 0.6f;
    }

    /**
     * The status is saved and the dialog hidden even when no callback is set; the callback is
     * nulled after use, so a second press that arrives after hiding cannot call it again.
     */
    private void didConsent() {

        ConsentStatus consentStatus = ConsentStatus.PERSONALIZED_ADS;
        PrivacyManager.getInstance().setConsentStatus(consentStatus);
        DialogManager.getInstance().hideDialog(this);
        if (callback != null) {
            callback.invoke(consentStatus);
            callback = null;
        }
    }

    /**
     * Skipped when logo does not exist yet. Called from both layout and willShow.
     */
    private void layoutLogo() {
        if (logo != null) {
            logo.setSizeX(-1, 0.15f);
            logo.setPositionX(0.5f, 0.91f, Align.center);
        }
    }

    @Override
    public void layout() {
        // The base layout runs first, then each child is placed inside it.
        super.layout();

        layoutLogo();

        content.setSizeX(0.96f, 0.8f);
        content.setPositionX(0.5f, 0.02f, Align.bottom);

        // The shadow is sized and placed relative to content, so content must be laid out before
        // these two calls.
        contentShadow.setSizeRelative(1.005f, 1.005f, content);
        contentShadow.setPositionRelative(0.5f, -0.008f, Align.bottom, content);

        title.setSizeX(0.95f, 0.15f);
        title.setPositionX(0.5f, 0.9f, Align.center);
        title.setLineHeight(0.4f);

        message.setSizeX(0.94f, 0.33f);
        message.setLineHeight(0.3f);
        message.setPositionX(0.5f, 0.66f, Align.center);

        ppLink.setSizeX(0.75f, 0.036f);
        ppLink.setPositionX(0.5f, 0.42f, Align.center);

        tosLink.setSizeX(0.75f, 0.036f);
        tosLink.setPositionX(0.5f, 0.32f, Align.center);

        consentButton.setSizeX(0.7f, 0.15f);
        consentButton.setPositionX(0.5f, 0.14f, Align.center);
    }

    @Override
    protected void setup() {

        // Only setup creates the widgets, and layout dereferences them without null checks, so
        // layout must not run before setup.
        setColor(BACKGROUND_COLOR);

        logo = new Image();

        content = new BaseWidgetGroup();
        content.setBackground("rounded-rect-small");
        content.setColor(CONTENT_BACKGROUND_COLOR);

        contentShadow = new BaseWidgetGroup();
        contentShadow.setBackground("rounded-rect-small");
        contentShadow.setColor(MESSAGE_COLOR);

        title = new Label(null, Align.center, TITLE_COLOR, "letter");
        title.setWrap(true);
        content.addActor(title);

        message = new Label(null, Align.center, MESSAGE_COLOR, "letter");
        message.setWrap(true);
        content.addActor(message);

        ppLink = new Label(null, Align.center, LINK_COLOR, "letter");
        // Made touchable so the ClickListener added below gets taps on the link text.
        ppLink.setTouchable(Touchable.enabled);
        content.addActor(ppLink);

        tosLink = new Label(null, Align.center, LINK_COLOR, "letter");
        tosLink.setTouchable(Touchable.enabled);
        content.addActor(tosLink);

        consentButton = new ConsentButton();

        // Both links hand off to PrivacyManager. Neither one changes the consent status or closes
        // the dialog.
        ppLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showPrivacyPolicy();
            }
        });

        tosLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                PrivacyManager.getInstance().showTermsOfService();
            }
        });

        // The button is a child of content, so its fractional size and position in layout are
        // relative to content.
        content.addActor(consentButton);

        // Added in this order, so the shadow is drawn first behind content and the logo is drawn
        // last on top.
        addActors(contentShadow, content, logo);
    }

    @Override
    protected void willShow() {
        super.willShow();

        // Needs ScreenManager to hold a SplashScreen instance, because its logo drawable is used
        // here without a null check.
        SplashScreen splashScreen = ScreenManager.getInstance().getScreen(SplashScreen.class);

        logo.setDrawable(splashScreen.getLogoDrawable());
        // The logo is laid out again right after its drawable changes, without waiting for a full
        // layout pass.
        layoutLogo();

        PrivacyManager privacyManager = PrivacyManager.getInstance();

        // Every text comes from PrivacyManager properties on each show, so changed values appear
        // the next time the dialog opens.
        title.setText(privacyManager.getPrivacyProperty(PrivacyProperty.CONSENT_TITLE));
        message.setText(privacyManager.getPrivacyProperty(PrivacyProperty.CONSENT_MESSAGE));

        ppLink.setText(privacyManager.getPrivacyProperty(PrivacyProperty.CONSENT_POLICY_LINK));
        tosLink.setText(privacyManager.getPrivacyProperty(PrivacyProperty.CONSENT_TERMS_LINK));

        consentButton.setText(PrivacyManager.getInstance().getPrivacyProperty(PrivacyProperty.CONSENT_ACCEPT));
    }

    public static void showDialog(Callback1<ConsentStatus> callback) {

        PrivacyConsentDialog privacyDialog = DialogManager.getInstance().showDialog(PrivacyConsentDialog.class);
        // Overwrites any earlier callback on the returned instance.
        privacyDialog.callback = callback;
    }

    /**
     * The button is drawn as two stacked rounded rects. The front rect moves down to the
     * background's y on press and back up on release, giving a pressed look.
     */
    private class ConsentButton extends BaseWidgetGroup {

        private final Image background, front;
        private final Label label;

        public ConsentButton() {
            setTouchable(Touchable.enabled);

            background = new Image("rounded-rect");
            background.setColor(new Color(0x366e58ff));
            front = new Image("rounded-rect");
            front.setColor(new Color(0x6bbb9bff));
            label = new Label(null, Align.center, Color.WHITE, "letter");

            addActors(background, front, label);

            addListener(new InputListener() {

                // Set on touchDown and enter and cleared on exit, so consent fires only when the
                // touch is released while still over the button. For example: press, drag out
                // (exit clears it), release, and nothing happens, although front still moves back.
                boolean clicked;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                    front.setPositionX(0.5f, 0.44f, Align.center);

                    clicked = true;
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    front.setPositionX(0.5f, 0.5f, Align.center);
                    if (clicked) {
                        clicked = false;
                        didConsent();
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    // Dragging back onto the button during a touch arms the release again.
                    clicked = true;
                }

                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    clicked = false;
                }
            });
        }

        public void setText(String text) {
            label.setText(text);
        }

        @Override
        public void layout() {
            super.layout();

            background.setSizeX(1, 1);
            // Placed at 0.44 against front's 0.5, so the background shows below the front as an
            // edge until the button is pressed.
            background.setPositionX(0.5f, 0.44f, Align.center);

            front.setSizeX(1, 1);
            front.setPositionX(0.5f, 0.5f, Align.center);

            label.setSizeX(0.8f, 0.4f);
            label.setPositionX(0.5f, 0.5f, Align.center);
        }
    }
}
