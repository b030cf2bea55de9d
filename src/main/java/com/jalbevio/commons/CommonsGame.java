/*
 * Base libgdx Game that runs a list of Manager objects alongside the current screen. create
 * installs the shared data, registers six default managers, applies consent-dependent server
 * config and ad personalisation, and then creates every registered manager. Later lifecycle calls
 * reach the same list in registration order. render clears with clearColor, caps the frame delta
 * and updates the screen before the managers.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.events.CrashReporter;
import com.jalbevio.commons.graphics.AppBatch;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Util;
import org.robovm.pods.ads.AdsManager;

public abstract class CommonsGame extends Game {

    /**
     * Upper bound, one thirtieth of a second, for the delta passed to the screen and the managers.
     */
    private static final float UPDATE_INTERVAL = 1f / 30f;

    /**
     * Registration order is also the call order for every lifecycle method.
     */
    protected Array<Manager> managers = new Array<>();

    protected Color clearColor = Color.BLACK;

    /**
     * Cleared first so that a repeated create call does not register the default managers twice.
     */
    @Override
    public void create() {
        // clear previously registered managers
        if (this.managers != null) {
            this.managers.clear();
        }

        // catch key back and key menu
        Gdx.input.setCatchKey(Keys.BACK, true);
        // Catching BACK and MENU keeps the system from acting on those keys, so the game's input
        // handling receives them.
        Gdx.input.setCatchKey(Keys.MENU, true);

        // install the commons data
        CommonsData.install();

        // default managers
        this.registerManager(ScreenManager.getInstance());
        this.registerManager(DialogManager.getInstance());

        this.registerManager(StorageManager.getInstance());
        this.registerManager(AudioManager.getInstance());
        this.registerManager(AccountManager.getInstance());
        this.registerManager(AppleAuthenticationManager.getInstance());

        // check consent
        if (PrivacyManager.getInstance().hasConsent()) {
            // refresh server config
            ServerConfig.getInstance().refresh();

            // enable/disable personalized ads depending on consent status
            if (PrivacyManager.getInstance().getConsentStatus() == ConsentStatus.PERSONALIZED_ADS) {
                AdsManager.getInstance().getSettings().setPersonalizedAds(true);
                Debug.log("Personalized ads enabled!");
            } else {
                AdsManager.getInstance().getSettings().setPersonalizedAds(false);
                Debug.log("Personalized ads disabled!");
            }
        }

        // create all managers
        for (Manager m : this.managers) {
            m.create();
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        for (Manager m : this.managers) {
            m.dispose();
        }

        AppSkin.getInstance().dispose();
        AppBatch.getInstance().dispose();

        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            // On Android, CrashReporter.killAndroid runs last, after the managers, skin and batch
            // are disposed.
            CrashReporter.killAndroid();
        }
    }

    @Override
    public void pause() {
        super.pause();

        for (Manager m : this.managers) {
            m.pause();
        }
    }

    public void registerManager(Manager m) {
        if (this.managers == null) {
            this.managers = new Array<>();
        }

        this.managers.add(m);
    }

    public void removeManager(Manager m) {
        if (this.managers != null) {
            this.managers.removeValue(m, true);
        }
    }

    @Override
    public void render() {
        // clear screen
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // set clear color
        Gdx.gl.glClearColor(this.clearColor.r, this.clearColor.g, this.clearColor.b, this.clearColor.a);

        // update never slower than 30 FPS
        float delta = Math.min(Gdx.graphics.getDeltaTime(), UPDATE_INTERVAL);

        // Game.render is not called, so the screen is driven directly here, and managers update
        // only while a screen is set, always after it.
        if (this.screen != null) {
            // update screen at first
            this.screen.render(delta);

            // update all managers
            for (Manager m : this.managers) {
                m.render(delta);
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // super.resize forwards the new size to the current screen before the managers get it.
        super.resize(width, height);

        // resize all managers
        for (Manager m : this.managers) {
            m.resize(width, height);
        }
    }

    @Override
    public void resume() {
        super.resume();

        // check consent
        if (PrivacyManager.getInstance().hasConsent()) {
            // refresh server config
            ServerConfig.getInstance().refresh();
        }

        // resume all managers
        for (Manager m : this.managers) {
            m.resume();
        }
    }

    /**
     * Null is rejected because render reads the colour's components every frame.
     */
    public void setClearColor(Color clearColor) {
        Util.requireNonNull(clearColor, "clearColor");

        this.clearColor = clearColor;
    }
}
