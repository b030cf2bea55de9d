package com.jalbevio.commons.graphics;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.assets.e;
import com.badlogic.gdx.assets.loaders.p;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.freetype.b;
import com.badlogic.gdx.graphics.g2d.freetype.c;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.i;
import com.badlogic.gdx.utils.x0;

import java.util.HashSet;
import java.util.Set;

/**
 * Asset manager that resolves files from external, local and internal storage and can regenerate FreeType fonts.
 *
 */
public class Assets extends e {
    /**
     * The resolver for this loader.
     */
    private final static com.badlogic.gdx.assets.loaders.e fileResolver = fileName -> resolveFile(fileName);
    /**
     * Keeps information to regenerate fonts.
     */
    private final com.badlogic.gdx.utils.a<FontInfo> fontGenerationInfo = new com.badlogic.gdx.utils.a<>();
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
        setLoader(com.badlogic.gdx.graphics.g2d.freetype.a.class, new b(fileResolver));
        // Only ".ttf" files are generated with FreeType; other font files keep the default loader.
        setLoader(BitmapFont.class, ".ttf", new c(fileResolver));
        // Debug log level in debug mode, errors only otherwise
        getLogger().f(Debug.isDebugMode() ? 3 : 1);
        // Caps the FreeType glyph texture size at 2048.
        com.badlogic.gdx.graphics.g2d.freetype.a.L(2048);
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
     * Resolve the given file and/or folder. This is called by the {@link e} to resolve all files and directories.
     * This resolver will search first for external files and directories and then for local and lastly internal ones.
     * It results in external assets overriding local ones and local overriding internal ones.
     *
     * @param fileName The filename is relative to the root folder.
     * @return The resolved file handle.
     */
    private static com.badlogic.gdx.files.a resolveFile(String fileName) {
        // Searches external, then local, then internal storage, so external files override bundled
        // ones.
        if (i.files.isExternalStorageAvailable()) {
            com.badlogic.gdx.files.a file = i.files.external(fileName);
            if (file.exists()) {
                return file;
            }
        }

        if (i.files.isLocalStorageAvailable()) {
            com.badlogic.gdx.files.a file = i.files.local(fileName);
            if (file.exists()) {
                return file;
            }
        }

        // Internal storage is the fallback even when the file does not exist there, so a missing
        // asset fails at load time.
        return i.files.internal(fileName);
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
    public <T> void load(com.badlogic.gdx.files.a file) {
        try {
            x0.a assets = new x0().n(file);
            for (x0.a item : assets.h("group")) {
                String className = item.b("type");
                Class<T> assetType = (Class<T>) Class.forName(className);

                // Parameters are shared by the whole group, so an atlas set on one particle asset
                // carries over to the assets after it.
                com.badlogic.gdx.assets.c loaderParams = null;
                if (assetType == Texture.class) {
                    p.b parameters = new p.b();
                    parameters.f = parameters.e = Texture.b.Linear;
                    loaderParams = parameters;
                }

                for (x0.a asset : item.h("asset")) {
                    String fileName = asset.n();
                    if (assetType == ParticleEffect.class) {
                        String atlas = asset.c("atlas", null);
                        if (atlas != null) {
                            com.badlogic.gdx.assets.loaders.i.a parameters = new com.badlogic.gdx.assets.loaders.i.a();
                            parameters.a = atlas;
                            loaderParams = parameters;
                        }
                    } else if (assetType == BitmapFont.class) {
                        c.a parameters = new c.a();
                        parameters.a = asset.b("font");

                        boolean is2k = (SizeUtils.isLandscape() && i.graphics.getWidth() > 1600) || (!SizeUtils.isLandscape() && i.graphics.getHeight() > 1600);
                        // Uses the same 1600 pixel test as the skin setup, so size and metrics
                        // stay matched.
                        parameters.b.a_4 = asset.k(is2k ? "sizexxl" : "size");

                        parameters.b.y = parameters.b.z = Texture.b.Linear;
                        String charsType = asset.c("chars", "all");
                        // Any value other than "all" or "alphabet" produces an empty glyph set.
                        String chars = "";
                        if (charsType.equalsIgnoreCase("all")) {
                            chars = " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\0\u00A0ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                                    + Localization.getInstance().getLanguage().getAlphabet();
                        } else if (charsType.equalsIgnoreCase("alphabet")) {
                            chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyzÁáÉéÍíÓóÚú"
                                    + Localization.getInstance().getLanguage().getAlphabet();
                        }
                        parameters.b.t = removeDuplicatedChars(chars);
                        loaderParams = parameters;


                        FontInfo fontInfo = new FontInfo();
                        fontInfo.params = parameters;
                        fontInfo.charsType = charsType;
                        fontInfo.name = fileName;
                        // Kept so regenerateFonts can rebuild this font for a new alphabet.
                        fontGenerationInfo.a(fontInfo);

                    } else if (assetType == Sound.class) {
                        // "volume" takes priority, then "vol", then 1.
                        float volume =  asset.j("volume", asset.j("vol", 1f));
                        AudioManager.getInstance().registerSound(fileName, volume);
                    } else if (assetType == Music.class) {
                        float volume = asset.j("volume", asset.j("vol", 1f));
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
        if (fontGenerationInfo.b > 0) {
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

                info.params.b.t = removeDuplicatedChars(chars);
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
                boolean integer = currentFont.P();

                BitmapFont font = get(info.name, BitmapFont.class);
                // Copies the metrics that setup applied, since a regenerated font starts with the
                // loader defaults.
                font.x().k = currentFont.k();
                font.x().N(currentFont.z());
                font.x().s = currentFont.x().s;
                font.O(integer);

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
        c.a params;
        //The type of chars used in the font ('all', 'alphabet')
        String charsType;
        //The name of the loaded file
        String name;
    }
}
