/*
 * Splash screen that shows a background, a language-specific logo and a spinning loading icon
 * while the game's assets load. show loads the splash textures synchronously, builds the actors
 * from them, and then queues the localized texture atlas and the assets listed in assets.xml.
 * render polls the asset manager each frame, skipping while paused, and runs the completion
 * handler once when loading finishes. The background and logo drawables are exposed so the start
 * screen can reuse them, and unloadBackground releases those two textures later. On hide the
 * splash atlas is always unloaded, and the background textures too for a player who has started a
 * game and given consent.
 */
package com.jalbevio.wordsnack.screens;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.BaseActor;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SplashScreen extends AbstractScreen {

    /**
     * Static switch read by unloadBackground; when false, the background and logo textures stay
     * loaded.
     */
    public static boolean UNLOAD_BACKGROUND = true;
    private static final String TEXTURE_ATLAS_PATH = "img/splash.atlas";
    private static final String BACKGROUND_PATH = "img/splash/splash-background.png";

    private Image background;
    private Image logo;
    private Drawable backgroundDrawable;
    private Drawable logoDrawable;
    private Image progressIcon;

    /**
     * Set once loading completes, so the completion handler runs only once.
     */
    private boolean finished;
    private boolean paused;
    private String splashLogoFilename;

    /**
     * No-op default, so render can run the handler even if none was set.
     */
    private Runnable completion = () -> {};

    private void layoutBackground() {
        background.setSizeX(1f, -1f);
        if (background.getHeight() < Gdx.graphics.getHeight()) {
            background.setSizeX(-1f, 1f);
        }
        background.setPositionX(0.5f, 0.5f, Align.center);
    }

    private void layoutLogo() {
        if (logo != null) {
            logo.setSizeX(Gdx.graphics.getWidth() * 0.95f, -1f);
            logo.setPositionX(0.5f, 0.55f, Align.center);
        }
    }

    /**
     * These loads are queued without finishLoading, so they progress through assets.update in
     * render. A null atlas path for the language only skips the localized atlas.
     */
    private void loadGameAssets() {
        Language language = Localization.getInstance().getLanguage();
        String atlasPath = GraphicsLocalizer.getLocalizedTextureAtlasPath(language);
        if (atlasPath != null) {
            assets.load(atlasPath, TextureAtlas.class);
        }

        assets.load(Gdx.files.internal("assets.xml"));
    }

    private void loadSplashScreenAssets() {
        // Linear min/mag filtering for the splash textures
        TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        assets.load(BACKGROUND_PATH, Texture.class, parameter);
        // Each finishLoading blocks until the queued texture is ready, because setupSplashScreen
        // reads these textures straight after.
        assets.finishLoading();

        Language language = Localization.getInstance().getLanguage();
        String suffix = language.getCode();
        // Czech and Slovak share one logo with the suffix csk. A language without a bundled logo
        // falls back to the English logo; for example, code de uses img/splash/logo-de.png only if
        // that file exists.
        if (language == Language.CS || language == Language.SK) suffix = "csk";
        String logoFilename = String.format("img/splash/logo-%s.png", suffix);
        if (!Gdx.files.internal(logoFilename).exists()) {
            logoFilename = "img/splash/logo-en.png";
        }
        splashLogoFilename = logoFilename;
        assets.load(splashLogoFilename, Texture.class, parameter);
        assets.finishLoading();

        assets.load(TEXTURE_ATLAS_PATH, TextureAtlas.class);
        assets.finishLoading();
    }

    private void setupSplashScreen() {
        background = new Image(assets.get(BACKGROUND_PATH, Texture.class));
        backgroundDrawable = background.getDrawable();
        addActor(background);
        layoutBackground();

        logo = new Image(assets.get(splashLogoFilename, Texture.class));
        logoDrawable = logo.getDrawable();
        addActor(logo);
        layoutLogo();

        TextureAtlas atlas = assets.get(TEXTURE_ATLAS_PATH, TextureAtlas.class);
        progressIcon = new Image(new TextureRegionDrawable(atlas.findRegion("loading-icon")));
        progressIcon.setAlpha(0);
        // Starts transparent, fades in over 0.5s, and rotates one full turn clockwise (-360
        // degrees) every 0.6s, indefinitely.
        progressIcon.addAction(Actions.fadeIn(0.5f));
        progressIcon.addAction(Actions.forever(Actions.rotateBy(-360, 0.6f)));
        addActor(progressIcon);
    }

    private void unloadResources() {
        assets.unload(TEXTURE_ATLAS_PATH);

        // Background and logo are released here only for a player who has started a game and given
        // consent. Otherwise they stay loaded for the start screen, which borrows their drawables.
        if (Settings.getInstance().isGameStarted() && PrivacyManager.getInstance().hasConsent()) {
            unloadBackground();
        }
    }

    @Override
    public void didHide() {
        super.didHide();
        unloadResources();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public Drawable getLogoDrawable() {
        return logoDrawable;
    }

    @Override
    public void layout(int width, int height) {
        super.layout(width, height);
        // background and progressIcon are null until show runs, so a layout before that only does
        // the base layout.
        if (background != null) {
            background.setDrawable(backgroundDrawable);
            layoutBackground();
            layoutLogo();
        }
        if (progressIcon != null) {
            progressIcon.setSizeX(-1, 0.04f);
            // Origin at the centre so the rotate action spins the icon in place.
            progressIcon.setOrigin(Align.center);
            progressIcon.setPositionX(0.5f, 0.17f, Align.center);
        }
    }

    @Override
    public void pause() {
        paused = true;
        super.pause();
    }

    @Override
    public void render(float dt) {
        super.render(dt);
        // assets.update advances the queued loads and returns true once everything is loaded.
        // Polling stops while paused and after finishing.
        if (!finished && !paused && assets.update()) {
            finished = true;
            completion.run();
        }
    }

    @Override
    public void resume() {
        paused = false;
        super.resume();
    }

    /**
     * A handler set after loading has finished is never run, because finished is already true.
     */
    public void setCompletionHandler(Runnable completion) {
        this.completion = completion;
    }

    /**
     * Empty because the actors are built in show, after their textures have loaded.
     */
    @Override
    public void setupStage() {
    }

    @Override
    public void show() {
        super.show();
        // Order matters: the splash textures must be loaded before setupSplashScreen reads them,
        // and game assets are queued last so the splash is on screen while they load.
        loadSplashScreenAssets();
        setupSplashScreen();
        loadGameAssets();
    }

    public void unloadBackground() {
        // Checking that both textures are loaded makes a second call, here or from the start
        // screen's didHide, do nothing after the first has unloaded them.
        if (UNLOAD_BACKGROUND && assets.isLoaded(BACKGROUND_PATH) && assets.isLoaded(splashLogoFilename)) {
            assets.unload(BACKGROUND_PATH);
            assets.unload(splashLogoFilename);
        }
    }

    @Override
    public void willHide() {
        super.willHide();
        // progressIcon exists only after show has run, so this relies on show having been called.
        progressIcon.addAction(Actions.fadeOut(0.5f));
    }

    @Override
    public boolean displaysNavigationBar() {
        return false;
    }
}
