/*
 * Start menu that reuses the splash screen's background and logo and offers a play button plus
 * Facebook and Apple sign-in buttons. willShow takes the drawables from the splash screen and
 * slides the buttons up into place while fading them in, with Facebook and Apple staggered after
 * play. Every click plays a sound and, if privacy consent is missing, first shows the consent
 * dialog, going ahead only when the returned status is not NONE. Playing, a successful login or an
 * existing session marks the game as started and fades to the game screen. Hiding the screen
 * releases the splash background textures.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.apple.AppleAuthenticationCredentials;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.ProviderButton;
import com.jalbevio.wordsnack.scene.dialogs.PrivacyConsentDialog;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import java.util.Set;

import org.robovm.pods.mobile.SocialNetwork;

public class StartScreen extends BackgroundScreen {

    /**
     * Identifies which button was pressed, so onButtonClick can defer the action until the consent
     * dialog returns.
     */
    private enum ButtonAction {
        PLAY, FACEBOOK, APPLE
    }

    private Image logo;
    private TextButton playButton;
    private TextButton facebookButton;
    private TextButton appleButton;

    /**
     * Completion for Apple login. Any exception is printed, and only non-null credentials count as
     * success, which records a sign-up event before entering the game. A failed login leaves the
     * user on this screen.
     */
    private void appleConnect(AppleAuthenticationCredentials credentials, Exception e) {
        boolean success = credentials != null;
        if (e != null) e.printStackTrace();
        if (success) {
            Events.signUp(SocialNetwork.Apple);
            goToGameScreen();
        }
    }

    private void buttonAction(ButtonAction action) {
        switch (action) {
            case PLAY:
                // Play enters the game without waiting: an unregistered account only has
                // authentication started.
                if (!AccountManager.getInstance().isRegistered()) {
                    AccountManager.getInstance().authenticate();
                }
                goToGameScreen();
                break;
            case FACEBOOK:
                if (!FacebookManager.getInstance().isLoggedIn()) {
                    // Cancel and error do nothing, so the user stays here and can try again.
                    FacebookManager.getInstance().login(new FacebookLoginListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onSuccess(FacebookUserProfile profile, Set<String> grantedPermissions) {
                            goToGameScreen();
                        }
                    });
                } else {
                    goToGameScreen();
                }
                break;
            case APPLE:
                if (!AppleAuthenticationManager.getInstance().isLoggedIn()) {
                    AppleAuthenticationManager.getInstance().login(this::appleConnect);
                } else {
                    goToGameScreen();
                }
                break;
        }
    }

    private void goToGameScreen() {
        // Marked before changing screens; this flag gates the splash background unloading and the
        // notification switch in willShow.
        Settings.getInstance().setGameStarted();
        ScreenManager.getInstance().changeScreen(GameScreen.class, Transition.fade);
    }

    private boolean isAppleAuthenticationAvailable() {
        return AppleAuthenticationManager.getInstance().isAvailable();
    }

    private void layoutLogo() {
        logo.setSizeX(Gdx.graphics.getWidth() * 0.95f, -1f);
        logo.setPositionX(0.5f, 0.55f, Align.center);
    }

    private void onButtonClick(ButtonAction action) {
        AudioManager.getInstance().playSound("button");

        // With consent the action runs at once. Otherwise it runs from the dialog callback, and a
        // NONE status drops the click.
        if (PrivacyManager.getInstance().hasConsent()) {
            buttonAction(action);
        } else {
            PrivacyConsentDialog.showDialog(status -> {
                if (status != ConsentStatus.NONE) {
                    buttonAction(action);
                }
            });
        }
    }

    @Override
    public void didHide() {
        super.didHide();
        // Releases the splash textures this screen borrowed in willShow. unloadBackground does
        // nothing if they are already unloaded or UNLOAD_BACKGROUND is false.
        ScreenManager.getInstance().getScreen(SplashScreen.class).unloadBackground();
    }

    public void hideLoginButtons() {
        // Needs setupStage to have created the buttons.
        facebookButton.setVisible(false);
        appleButton.setVisible(false);
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);

        playButton.setSizeX(-1f, 0.11f);
        // Position is set only when no action is running, so a resize does not override the
        // position the slide-in animation is driving.
        if (!playButton.hasActions()) {
            playButton.setPositionX(0.5f, 0.3f, Align.center);
        }

        boolean appleFullwidth = isAppleAuthenticationAvailable();

        // With Apple sign-in available, the Facebook button is the ProviderButton sized 0.45 by
        // 0.06. Otherwise sizing uses -1 and 0.08 for the Facebook-styled button.
        facebookButton.setSizeX(appleFullwidth ? 0.45f : -1f, appleFullwidth ? 0.06f : 0.08f);
        if (!facebookButton.hasActions()) {
            facebookButton.setPositionX(0.5f, 0.18f, Align.center);
        }

        // The Apple button copies the Facebook button's size, so the two provider buttons match.
        appleButton.setSizeRelative(1f, 1f, facebookButton);
        if (!appleButton.hasActions()) {
            appleButton.setPositionX(0.5f, 0.1f, Align.center);
        }

        layoutLogo();
    }

    /**
     * Unlike BackgroundScreen's version, this centres at 0.5 without adding the bottom safe inset.
     * That matches SplashScreen's layout, so the borrowed background sits where the splash screen
     * left it.
     */
    @Override
    protected void layoutBackground() {
        background.setSizeX(1f, -1f);
        if (background.getHeight() < Gdx.graphics.getHeight()) {
            background.setSizeX(-1f, 1f);
        }
        background.setPositionX(0.5f, 0.5f, Align.center);
    }

    @Override
    public boolean displaysNavigationBar() {
        return false;
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);

        playButton.setText(L.loc("menu.button.play"));
        // Without Apple sign-in, the Facebook button shows the fixed text Login instead of a
        // localized string.
        facebookButton.setText(isAppleAuthenticationAvailable() ? L.loc("menu.button.facebook.signin") : "Login");
        appleButton.setText(L.loc("menu.button.apple.signin"));
    }

    @Override
    public void setupStage() {
        super.setupStage();

        // Created empty; its drawable comes from the splash screen in willShow.
        logo = new Image();

        playButton = new TextButton(null, "green");
        // The button type is fixed here from availability at setup, while layout and
        // onLanguageChanged query availability again each time.
        facebookButton = isAppleAuthenticationAvailable() ? new ProviderButton(true) : new TextButton(null, "facebook");
        appleButton = new ProviderButton(false);

        // All buttons start transparent. willShow fades them in, so a button it does not animate
        // stays invisible.
        playButton.setAlpha(0f);
        facebookButton.setAlpha(0f);
        appleButton.setAlpha(0f);

        addActors(logo, playButton, facebookButton, appleButton);

        playButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                onButtonClick(ButtonAction.PLAY);
            }
        });

        facebookButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                onButtonClick(ButtonAction.FACEBOOK);
            }
        });

        appleButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                onButtonClick(ButtonAction.APPLE);
            }
        });
    }

    @Override
    public void willShow() {
        SplashScreen splashScreen = ScreenManager.getInstance().getScreen(SplashScreen.class);
        // Drawables are taken before super.willShow resizes the banner, and both images are laid
        // out at once instead of waiting for the next layout.
        background.setDrawable(splashScreen.getBackgroundDrawable());
        layoutBackground();
        logo.setDrawable(splashScreen.getLogoDrawable());
        layoutLogo();

        super.willShow();

        // Buttons slide up from below their final positions while fading in
        playButton.setPositionX(0.5f, 0.20f, Align.center);
        playButton.addAction(Actions.parallel(
                Actions.delay(0.1f, Actions.fadeIn(0.5f)),
                Actions.relative(Actions.moveToAligned(0.5f, 0.3f, Align.center, 0.8f, Interpolation.sineOut), stage.getRoot())
        ));

        // Facebook starts 0.15s after play and Apple 0.3s after. A button whose provider is
        // already logged in gets no animation and so stays at alpha 0.
        if (!FacebookManager.getInstance().isLoggedIn()) {
            facebookButton.setPositionX(0.5f, 0.12f, Align.center);
            facebookButton.addAction(Actions.delay(0.15f,
                    Actions.parallel(
                        Actions.delay(0.1f, Actions.fadeIn(0.5f)),
                        Actions.relative(Actions.moveToAligned(0.5f, 0.18f, Align.center, 0.8f, Interpolation.sineOut), stage.getRoot())
                    )
            ));
        }

        boolean appleAuthAvail = isAppleAuthenticationAvailable();
        // Hidden entirely when Apple sign-in is unavailable.
        appleButton.setVisible(appleAuthAvail);
        if (appleAuthAvail && !AppleAuthenticationManager.getInstance().isLoggedIn()) {
            appleButton.setPositionX(0.5f, 0.04f, Align.center);
            appleButton.addAction(Actions.delay(0.3f,
                    Actions.parallel(
                        Actions.delay(0.1f, Actions.fadeIn(0.5f)),
                        Actions.relative(Actions.moveToAligned(0.5f, 0.1f, Align.center, 0.8f, Interpolation.sineOut), stage.getRoot())
                    )
            ));
        }

        // Notifications are switched on only for a player who has given consent but has not
        // started a game yet.
        if (!Settings.getInstance().isGameStarted() && PrivacyManager.getInstance().hasConsent()) {
            PushNotifications.setNotificationsOn(true);
        }
    }
}
