package com.jalbevio.commons.graphics;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashSet;
import java.util.Set;

/**
 * Asset manager that resolves files from external, local and internal storage and can regenerate FreeType fonts.
 *
 */
public class Assets extends AssetManager {
    /**
     * The resolver for this loader.
     */
    private final static FileHandleResolver fileResolver = fileName -> resolveFile(fileName);
    /**
     * Keeps information to regenerate fonts.
     */
    private final Array<FontInfo> fontGenerationInfo = new Array<>();
    /**
     * The unique instance of this class.
     */
    private static Assets instance;

    /**
     * Private constructor to avoid instantiation.
     */
    private Assets() {
        super(fileResolver);
        setLoader(Sound.class, new AppSoundLoader(fileResolver));
        setLoader(Music.class, new AppMusicLoader(fileResolver));
        setLoader(ShaderProgram.class, new ShaderProgramLoader(fileResolver));
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(fileResolver));
        // Only ".ttf" files are generated with FreeType; other font files keep the default loader.
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(fileResolver));
        getLogger().setLevel(Debug.isDebugMode() ? Logger.DEBUG : Logger.ERROR);
        // Caps the FreeType glyph texture size at 2048.
        FreeTypeFontGenerator.setMaxTextureSize(2048);
    }

    /**
     * Gets the unique instance of this class.
     *
     * @return The unique instance of this class.
     */
    public static Assets getInstance() {
        if (instance == null) {
            instance = new Assets();
        }
        return instance;
    }

    /**
     * Resolve the given file and/or folder. This is called by the {@link FileHandleResolver} to resolve all files and directories.
     * This resolver will search first for external files and directories and then for local and lastly internal ones.
     * It results in external assets overriding local ones and local overriding internal ones.
     *
     * @param fileName The filename is relative to the root folder.
     * @return The resolved file handle.
     */
    private static FileHandle resolveFile(String fileName) {
        // Searches external, then local, then internal storage, so external files override bundled
        // ones.
        if (Gdx.files.isExternalStorageAvailable()) {
            FileHandle file = Gdx.files.external(fileName);
            if (file.exists()) {
                return file;
            }
        }

        if (Gdx.files.isLocalStorageAvailable()) {
            FileHandle file = Gdx.files.local(fileName);
            if (file.exists()) {
                return file;
            }
        }

        // Internal storage is the fallback even when the file does not exist there, so a missing
        // asset fails at load time.
        return Gdx.files.internal(fileName);
    }

    /**
     * Removes duplicated chars.
     *
     * @param rawString The string that may contain duplicated chars.
     * @return The new string without duplicated chars.
     */
    private static String removeDuplicatedChars(String rawString) {
        StringBuilder newString = new StringBuilder();
        Set<Character> founded = new HashSet<>();
        // Keeps the first occurrence of each character in its original order; for example "abca"
        // becomes "abc".
        for (int i = 0; i < rawString.length(); i++) {
            char currentChar = rawString.charAt(i);
            if (!founded.contains(currentChar)) {
                founded.add(currentChar);
                newString.append(currentChar);
            }
        }
        return newString.toString();
    }

    /**
     * Loads a list of assets using a JSON file.
     * <p>
     * The file contains "group" entries; each group has a "type" with the full class name of its assets
     * and a list of "asset" entries. Textures are loaded with linear filtering, particle effects may name an
     * "atlas", fonts read "font", "size" (or "sizexxl" on large screens) and "chars" ("all" or "alphabet"),
     * and sounds and music read an optional "volume" (or "vol"), defaulting to 1.
     *
     * @param <T>  The asset class.
     * @param file The JSON file.
     */
    @SuppressWarnings("unchecked")
    public <T> void load(FileHandle file) {
        try {
            XmlReader.Element assets = new XmlReader().parse(file);
            for (XmlReader.Element item : assets.getChildrenByName("group")) {
                String className = item.getAttribute("type");
                Class<T> assetType = (Class<T>) Class.forName(className);

                // Parameters are shared by the whole group, so an atlas set on one particle asset
                // carries over to the assets after it.
                AssetLoaderParameters loaderParams = null;
                if (assetType == Texture.class) {
                    TextureLoader.TextureParameter parameters = new TextureLoader.TextureParameter();
                    parameters.magFilter = parameters.minFilter = Texture.TextureFilter.Linear;
                    loaderParams = parameters;
                }

                for (XmlReader.Element asset : item.getChildrenByName("asset")) {
                    String fileName = asset.getText();
                    if (assetType == ParticleEffect.class) {
                        String atlas = asset.getAttribute("atlas", null);
                        if (atlas != null) {
                            ParticleEffectLoader.ParticleEffectParameter parameters = new ParticleEffectLoader.ParticleEffectParameter();
                            parameters.atlasFile = atlas;
                            loaderParams = parameters;
                        }
                    } else if (assetType == BitmapFont.class) {
                        FreetypeFontLoader.FreeTypeFontLoaderParameter parameters = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
                        parameters.fontFileName = asset.getAttribute("font");

                        boolean is2k = (SizeUtils.isLandscape() && Gdx.graphics.getWidth() > 1600) || (!SizeUtils.isLandscape() && Gdx.graphics.getHeight() > 1600);
                        // Uses the same 1600 pixel test as the skin setup, so size and metrics
                        // stay matched.
                        parameters.fontParameters.size = asset.getIntAttribute(is2k ? "sizexxl" : "size");

                        parameters.fontParameters.minFilter = parameters.fontParameters.magFilter = Texture.TextureFilter.Linear;
                        String charsType = asset.getAttribute("chars", "all");
                        // Any value other than "all" or "alphabet" produces an empty glyph set.
                        String chars = "";
                        if (charsType.equalsIgnoreCase("all")) {
                            chars = " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\0\u00A0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                                    + Localization.getInstance().getLanguage().getAlphabet();
                        } else if (charsType.equalsIgnoreCase("alphabet")) {
                            chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                                    + Localization.getInstance().getLanguage().getAlphabet();
                        }
                        parameters.fontParameters.characters = removeDuplicatedChars(chars);
                        loaderParams = parameters;


                        FontInfo fontInfo = new FontInfo();
                        fontInfo.params = parameters;
                        fontInfo.charsType = charsType;
                        fontInfo.name = fileName;
                        // Kept so regenerateFonts can rebuild this font for a new alphabet.
                        fontGenerationInfo.add(fontInfo);

                    } else if (assetType == Sound.class) {
                        // "volume" takes priority, then "vol", then 1.
                        float volume =  asset.getFloatAttribute("volume", asset.getFloatAttribute("vol", 1f));
                        AudioManager.getInstance().registerSound(fileName, volume);
                    } else if (assetType == Music.class) {
                        float volume = asset.getFloatAttribute("volume", asset.getFloatAttribute("vol", 1f));
                        AudioManager.getInstance().registerMusic(fileName, volume);
                    }

                    load(fileName, assetType, loaderParams);
                }
            }
        } catch (Exception ex) {
            // Any error stops the remaining groups, while assets already queued stay queued.
            ex.printStackTrace();
        }
    }

    /**
     * Regenerates fonts. A font is regenerated when its alphabet changes.
     */
    public void regenerateFonts() {
        if (fontGenerationInfo.size > 0) {
            //Prepare to load required fonts
            for (FontInfo info : fontGenerationInfo) {
                String chars = "";
                if (info.charsType.equalsIgnoreCase("alphabet")) {
                    chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                            + Localization.getInstance().getLanguage().getAlphabet();
                } else {
                    chars = " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\0\u00A0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                            + Localization.getInstance().getLanguage().getAlphabet();
                }

                info.params.fontParameters.characters = removeDuplicatedChars(chars);
                // The old font is unloaded before loading again so that the loader builds it with
                // the new glyph set.
                unload(info.name);
                load(info.name, BitmapFont.class, info.params);
            }

            //Load assets immediately
            finishLoading();

            //Copy font properties
            for (FontInfo info : fontGenerationInfo) {
                // Skin names are file names without ".ttf", as set in setup.
                String name = info.name.replace(".ttf", "");
                BitmapFont currentFont = AppSkin.getInstance().getFont(name);
                boolean integer = currentFont.usesIntegerPositions();

                BitmapFont font = get(info.name, BitmapFont.class);
                // Copies the metrics that setup applied, since a regenerated font starts with the
                // loader defaults.
                font.getData().ascent = currentFont.getAscent();
                font.getData().setLineHeight(currentFont.getLineHeight());
                font.getData().missingGlyph = currentFont.getData().missingGlyph == null ? null : font.getData().getGlyph((char) currentFont.getData().missingGlyph.id);
                font.setUseIntegerPositions(integer);

                // Replaces the skin entry; styles that already hold the old font keep it.
                AppSkin.getInstance().add(name, font);
            }
        }
    }

    /**
     * Contains information about loaded fonts using the FreeType font loader. This information is used to regenerate new fonts when the language changes.
     */
    private static class FontInfo {
        //The loaded font parameters
        FreetypeFontLoader.FreeTypeFontLoaderParameter params;
        //The type of chars used in the font ('all', 'alphabet')
        String charsType;
        //The name of the loaded file
        String name;
    }
}
