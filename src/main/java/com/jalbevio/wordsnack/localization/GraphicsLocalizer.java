/*
 * Swaps per-language text graphics and the letter font when the game language changes.
 * changeLanguage runs the sequence in order. It removes the current language's atlas regions from
 * the shared skin and unloads that atlas, then points the cached letter label style at a font name
 * for the new language. It then switches Localization, synchronously loads the new language's
 * atlas and registers its regions in the skin. Atlas paths come from getLocalizedTextureAtlasPath,
 * which returns null when a language has no atlas file; each texture step then does nothing. The
 * cached label style is static state that only reset clears.
 */
package com.jalbevio.wordsnack.localization;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Label;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public final class GraphicsLocalizer {
    /**
     * Fetched lazily from the skin under "letter" and then changed in place; null before the first
     * updateFonts call and after reset.
     */
    private static Label.LabelStyle           letterStyle;

    /**
     * Adds regions only when the atlas is already loaded, so a language with no atlas file, or one
     * whose atlas was never loaded, leaves the skin as it was.
     */
    public static void addLocalizedTexturesToSkin(Language language)
    {
        AssetManager assets = Assets.getInstance();
        String localizedTextureFile = getLocalizedTextureAtlasPath(language);
        if (localizedTextureFile == null)
        {
            return;
        }
        if (assets.isLoaded(localizedTextureFile))
        {
            Skin skin = AppSkin.getInstance();
            TextureAtlas atlas = assets.get(localizedTextureFile, TextureAtlas.class);
            skin.addRegions(atlas);
        }
    }

    /**
     * unloadLocalizedTextures reads the language from Localization, so it must run before
     * setLanguage; otherwise it would resolve the new language's atlas and leave the old regions
     * in the skin. Loading must come before adding, because adding skips an atlas that is not
     * loaded.
     */
    public static void changeLanguage(Language language)
    {
        unloadLocalizedTextures();
        updateFonts(language);
        Localization.getInstance().setLanguage(language);
        loadLocalizedTextures(language);
        addLocalizedTexturesToSkin(language);
    }

    /**
     * Builds img/texts-<code>.atlas and returns its path only if that internal file exists, else
     * null. For example, Language.SK gives img/texts-csk.atlas, the same file as Language.CS.
     */
    public static String getLocalizedTextureAtlasPath(Language language)
    {
        String languageCode = language.getCode();
        // Related languages share one localized atlas
        if (language == Language.CS || language == Language.SK)
        {
            languageCode = "csk";
        }
        else if (language == Language.BS || language == Language.HR)
        {
            languageCode = "sr";
        }

        String file = String.format("img/texts-%s.atlas", languageCode);
        FileHandle fileHandle = Gdx.files.internal(file);
        if (fileHandle.exists())
        {
            return fileHandle.path();
        }
        return null;
    }

    private static void loadLocalizedTextures(Language language)
    {
        AssetManager assets = Assets.getInstance();
        String localizedTextureFile = getLocalizedTextureAtlasPath(language);
        if (localizedTextureFile != null)
        {
            if (!assets.isLoaded(localizedTextureFile))
            {
                assets.load(localizedTextureFile, TextureAtlas.class);
                // finishLoading blocks until the queue is empty, so the atlas is ready for
                // addLocalizedTexturesToSkin as soon as this returns.
                assets.finishLoading();
            }
        }
    }

    /**
     * Clears the cached style, so the next updateFonts reads "letter" from the skin again.
     */
    public static void reset()
    {
        letterStyle = null;
    }

    private static void unloadLocalizedTextures()
    {
        Language language = Localization.getInstance().getLanguage();

        AssetManager assets = Assets.getInstance();
        String localizedTextureFile = getLocalizedTextureAtlasPath(language);
        if (localizedTextureFile != null)
        {
            if (assets.isLoaded(localizedTextureFile))
            {
                Skin skin = AppSkin.getInstance();
                TextureAtlas atlas = assets.get(localizedTextureFile, TextureAtlas.class);
                Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
                for (int i = 0, n = regions.size; i < n; i++) {
                    TextureAtlas.AtlasRegion atlasRegion = regions.get(i);
                    // Indexed regions are stored in the skin as name_index
                    String name = atlasRegion.name;
                    int index = atlasRegion.index;
                    // -1 marks an unindexed region kept under its plain name; a region "key" with
                    // index 2 is looked up as "key_2".
                    if (index != -1) {
                        name += "_" + index;
                    }
                    // Removes both the region and any Drawable the skin holds under the same name,
                    // so neither remains after unload frees the atlas textures they use.
                    skin.remove(name, TextureRegion.class);
                    skin.remove(name, Drawable.class);
                }
                assets.unload(localizedTextureFile);
            }
        }
    }

    public static void updateFonts(Language language)
    {
        if (letterStyle == null)
        {
            letterStyle = AppSkin.getInstance().get("letter", Label.LabelStyle.class);
        }
        // RU, UK, EL, BG, SR and BE get the "bold-font" name; every other language gets
        // "letter-font".
        switch (language)
        {
            case RU:
            case UK:
            case EL:
            case BG:
            case SR:
            case BE:
                letterStyle.font = "bold-font";
                break;
            default:
                letterStyle.font = "letter-font";
        }
    }
}
