/*
 * Keeps one shared scene2d skin and changes how resources are found. A name is looked up under
 * several types in a fixed order, and a drawable built from an atlas region is cached under
 * Drawable so later calls reuse it. The constructor maps the custom style classes to their simple
 * names so skin JSON files can refer to them. Call setup after Assets has loaded the assets it
 * names. It registers those assets, adjusts fonts, scales nine-patches to the screen height and
 * publishes named colors, then marks the skin as set up.
 */
package com.jalbevio.commons.graphics;

import com.jalbevio.commons.graphics.drawables.FramesDrawable;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatch;
import com.jalbevio.commons.graphics.drawables.ScaledNinePatchDrawable;
import com.jalbevio.commons.scene.AppNotificationPopup;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.ProgressBar;
import com.jalbevio.commons.scene.ScrollPane;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.SizeUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Custom {@link Skin} that adds additional functionality.
 *
 */
public class AppSkin extends Skin {
    /**
     * Log tag.
     */
    private static final String TAG = AppSkin.class.getSimpleName();
    /**
     * The skin instance.
     */
    private static AppSkin instance;
    /**
     * true once setup() has completed.
     */
    private boolean isSetup;

    /**
     * Private constructor to avoid instantiation.
     */
    private AppSkin() {
        // Style classes whose simple names become tags the skin JSON loader can resolve.
        Class<?>[] customStyles = new Class<?>[]{
                Label.LabelStyle.class,
                Label.LabelShadowStyle.class,
                Button.ButtonStyle.class,
                TextButton.TextButtonStyle.class,
                ImageButton.ImageButtonStyle.class,
                ProgressBar.ProgressBarStyle.class,
                ScrollPane.ScrollPaneStyle.class,
                Dialog.DialogStyle.class,
                AppNotificationPopup.AppNotificationPopupStyle.class
        };
        // This is the skin's own tag map, so entries added here take effect on later load calls.
        ObjectMap<String, Class> tags = getJsonClassTags();
        for (Class<?> c : customStyles) {
            // Keyed by simple name, so each put replaces any mapping already held under that name,
            // such as a built-in style with the same simple name.
            tags.put(c.getSimpleName(), c);
        }
    }

    /**
     * Gets the skin instance or creates it if it does not exists. After getting the skin instance it must be set up with {@link #setup(FileHandle)}.
     *
     * @return The skin instance.
     */
    public static AppSkin getInstance() {
        // Created on first call only. Every caller shares this object, including its resources and
        // its set-up flag.
        if (instance == null) {
            instance = new AppSkin();
        }
        return instance;
    }

    @Override
    public <T> T get(Class<T> type) {
        // Looks up the resource named "default" of the given type, so get(X.class) goes through
        // the overridden get below.
        return get("default", type);
    }

    /**
     * Tries to get a Button.ButtonStyle.
     *
     * @param name The style name.
     * @return The Button.ButtonStyle; it can be a Button.ButtonStyle, TextButton.TextButtonStyle or ImageButton.ImageButtonStyle.
     */
    public Button.ButtonStyle getButtonStyle(String name) {
        // Tries TextButtonStyle first, then ImageButtonStyle, then plain ButtonStyle, and returns
        // the first non-null match. If none matches, the result is null and nothing is thrown.
        Button.ButtonStyle result = optional(name, TextButton.TextButtonStyle.class);
        if (result == null) {
            result = optional(name, ImageButton.ImageButtonStyle.class);
        }
        return result == null ? optional(name, Button.ButtonStyle.class) : result;
    }

    @Override
    public Drawable getDrawable(String name) {
        // Drawables built further down are stored under Drawable, so a second call for the same
        // name returns here.
        Drawable result = optional(name, Drawable.class);

        if (result != null) {
            return result;
        }

        result = optional(name, TiledDrawable.class);
        if (result != null) {
            return result;
        }

        // A FramesDrawable is reset to frames[0] each time it is fetched, so it needs at least one
        // frame and the shared instance starts from that first frame again.
        result = optional(name, FramesDrawable.class);
        if (result != null) {
            FramesDrawable frameDrawable = (FramesDrawable) result;
            frameDrawable.setRegion(frameDrawable.frames[0]);
            return result;
        }

        try {
            // getRegion throws GdxRuntimeException when no region has this name. The empty catch
            // below lets the lookup go on to nine-patches and sprites.
            TextureRegion region = getRegion(name);
            if (region instanceof TextureAtlas.AtlasRegion) {
                TextureAtlas.AtlasRegion atlasRegion = (TextureAtlas.AtlasRegion) region;
                // A region with "split" data becomes a scaled nine-patch, and getNinePatch also
                // caches the ScaledNinePatch under its own type.
                if (atlasRegion.findValue("split") != null) {
                    result = new ScaledNinePatchDrawable(getNinePatch(name));
                } else if (atlasRegion.rotate || atlasRegion.packedWidth != atlasRegion.originalWidth
                        || atlasRegion.packedHeight != atlasRegion.originalHeight) {
                    result = new SpriteDrawable(getSprite(name));
                }
            }

            if (result == null) {
                // Plain atlas regions and non-atlas regions end up here as a simple region
                // drawable.
                result = new TextureRegionDrawable(region);
            }
        } catch (GdxRuntimeException ignored) {
        }

        if (result == null) {
            NinePatch patch = optional(name, NinePatch.class);
            if (patch != null) {
                result = new NinePatchDrawable(patch);
            } else {
                Sprite sprite = optional(name, Sprite.class);
                if (sprite != null) {
                    result = new SpriteDrawable(sprite);
                } else {
                    // Logs and returns null without caching, so each later call for a missing name
                    // repeats the whole search.
                    Gdx.app.error("Skin", "No Drawable, NinePatch, TextureRegion, Texture, or Sprite registered with name: " + name);
                    return null;
                }
            }
        }

        // Caches the built drawable under Drawable for the first lookup above.
        add(name, result, Drawable.class);
        return result;
    }

    @Override
    public BitmapFont getFont(String name) {
        // Goes through the overridden get, so a font that is not registered yields null rather
        // than an exception.
        return get(name, BitmapFont.class);
    }

    /**
     * Tries to get a {@link ScaledNinePatch}.
     *
     * @param name The patch name.
     * @return The ScaledNinePatch.
     */
    public ScaledNinePatch getNinePatch(String name) {
        // Returns the patch cached by an earlier call before building a new one.
        ScaledNinePatch ninePatch = optional(name, ScaledNinePatch.class);
        if (ninePatch != null) {
            return ninePatch;
        }

        try {
            TextureRegion region = getRegion(name);
            if (region instanceof TextureAtlas.AtlasRegion) {
                // The atlas "split" and "pad" values are passed on in the order they are stored,
                // four ints each.
                int[] splits = ((TextureAtlas.AtlasRegion) region).findValue("split");
                if (splits != null) {
                    ninePatch = new ScaledNinePatch(region, splits[0], splits[1], splits[2], splits[3]);
                    int[] pads = ((TextureAtlas.AtlasRegion) region).findValue("pad");
                    if (pads != null) {
                        ninePatch.setPadding(pads[0], pads[1], pads[2], pads[3]);
                    }
                }
            }

            if (ninePatch == null) {
                // Without split data, the whole region is wrapped as a patch with no stretch
                // borders.
                ninePatch = new ScaledNinePatch(region);
            }

            add(name, ninePatch, ScaledNinePatch.class);
            return ninePatch;

        } catch (GdxRuntimeException ignored) {
            // Any GdxRuntimeException in the block above, such as a missing region, is replaced by
            // one that names the patch, and the original exception is not kept as its cause.
            throw new GdxRuntimeException("No NinePatch, TextureRegion, or Texture registered with name: " + name);
        }
    }

    @Override
    public Array<TextureRegion> getRegions(String name) {
        // Frame names get a five-digit, zero-padded index, for example "walk_00000", "walk_00001".
        return getRegions(name, "%s_%05d");
    }

    /**
     * Checks if this skin has been set up.
     *
     * @return true if this skin has been set up.
     */
    public boolean isSetup() {
        return isSetup;
    }

    @Override
    public Drawable newDrawable(Drawable drawable) {
        // Checks run in this order, and the first matching type picks the copy constructor. A null
        // drawable matches none of them and fails on getClass at the end.
        if (drawable instanceof FramesDrawable) {
            return new FramesDrawable((FramesDrawable) drawable);
        }
        if (drawable instanceof TextureRegionDrawable) {
            return new TextureRegionDrawable((TextureRegionDrawable) drawable);
        }
        if (drawable instanceof NinePatchDrawable) {
            return new NinePatchDrawable((NinePatchDrawable) drawable);
        }
        if (drawable instanceof SpriteDrawable) {
            return new SpriteDrawable((SpriteDrawable) drawable);
        }
        if (drawable instanceof ScaledNinePatchDrawable) {
            return new ScaledNinePatchDrawable((ScaledNinePatchDrawable) drawable);
        }
        throw new GdxRuntimeException("Unable to copy, unknown drawable type: " + drawable.getClass());
    }

    /**
     * Sets this skin up. Fonts must be generated by FreeTypeFontLoader and must be defined as group (see below).
     * <pre>
     * Follows a typical JSON file:
     * <code>
     * {
     * items: [
     * {.... fonts, 9patches and/or colors},
     * ...
     * ],
     * assets: {
     * group [
     * {.... one asset per group},
     * ...
     * ]
     * }
     * </code>
     * <p>
     * Group example:
     * <code>
     * {
     * type: "java.lang.Float" //use the full class name, or "json" to load another asset list
     * asset: [
     * {
     * name: "move_speed",
     * file: "data/move_speed.txt"
     * },
     * ...
     * ]
     * }
     * <code>
     * <p>
     * Fonts example:
     * <code>
     * {
     * type: "font",
     * name: "default",
     * integer: false,
     * baseline: 10,
     * lineHeight: 20,
     * missingGlyph: "?"
     * },
     * </code>
     * <p>
     * 9patch example:
     * <code>
     * {
     * type: "ninepatch",
     * name: "btn_bg",
     * height: 0.06 //height in percentage of the screen height
     * }
     * </code>
     * <p>
     * Color example:
     * <code>
     * {
     * type: "color",
     * name: "orange",
     * color: "#abcdef"
     * }
     * </code>
     *
     * @param file   The JSON file.
     * @param <Type> The asset type.
     */
    @SuppressWarnings("unchecked")
    public <Type> void setup(FileHandle file) {
        // Any exception aborts the rest of setup and is only printed. isSetup stays false, and
        // anything registered before the failure stays in the skin.
        try {
            // The file is parsed with XmlReader. It needs an "assets" child and an "items" child,
            // and a missing one causes a NullPointerException that the catch below absorbs.
            XmlReader.Element assets = new XmlReader().parse(file);
            XmlReader.Element groups = assets.getChildByName("assets");
            for (XmlReader.Element group : groups.getChildrenByName("group")) {
                String type = group.getAttribute("type");

                if (type.equalsIgnoreCase("json")) {
                    for (XmlReader.Element asset : group.getChildrenByName("asset")) {
                        // Each listed file is read from internal storage as a skin JSON through
                        // Skin.load, which bypasses the Assets resolver.
                        load(Gdx.files.internal(asset.getText()));
                    }
                } else {
                    // An unknown class name throws ClassNotFoundException and stops the whole
                    // setup.
                    Class<Type> assetType = (Class<Type>) Class.forName(type);
                    for (XmlReader.Element asset : group.getChildrenByName("asset")) {
                        String fileName = asset.getText();
                        // Assets.get requires the asset to be loaded already, so Assets must
                        // finish loading these files before setup runs.
                        Type instance = Assets.getInstance().get(fileName, assetType);
                        if (assetType == TextureAtlas.class) {
                            // Each atlas region is registered under its atlas region name, and any
                            // name attribute on the asset is not used.
                            addRegions((TextureAtlas) instance);
                        } else {
                            String name = asset.getAttribute("name", null);
                            if (name != null) {
                                // Other assets are registered only if they have a name attribute,
                                // under the runtime class of the loaded object.
                                add(name, instance);
                            }
                        }
                    }
                }
            }

            XmlReader.Element items = assets.getChildByName("items");
            for (int i = 0, n = items.getChildCount(); i < n; i++) {
                XmlReader.Element item = items.getChild(i);
                String type = item.getName();
                // The name attribute is required here. getAttribute without a default throws when
                // it is missing.
                String name = item.getAttribute("name");
                if (type.equalsIgnoreCase("font")) {
                    // The font must already be registered under this name by an asset group above.
                    // Otherwise getFont returns null and the next line fails.
                    BitmapFont font = getFont(name);
                    // Enables color markup tags, which can use the names put into Colors further
                    // down.
                    font.getData().markupEnabled = true;
                    boolean integer = item.getBooleanAttribute("integer", false);
                    font.setUseIntegerPositions(integer);

                    // Looks at the screen's longer side for its orientation. 1920x1080 in
                    // landscape or 1080x1920 in portrait counts as large, while 1280x720 does not.
                    boolean is2k = (SizeUtils.isLandscape() && Gdx.graphics.getWidth() > 1600) || (!SizeUtils.isLandscape() && Gdx.graphics.getHeight() > 1600);

                    float baseline = item.getFloatAttribute(is2k ? "baselinexxl" : "baseline", 0);
                    if (baseline > 0f) {
                        // Only positive values are applied. For example, baseline 10 with
                        // capHeight 7 gives ascent 3.
                        font.getData().ascent = baseline - font.getData().capHeight;
                    }

                    float lineHeight = item.getFloatAttribute(is2k ? "lineHeightxxl" : "lineHeight", 0);
                    if (lineHeight > 0f) {
                        font.getData().setLineHeight(lineHeight);
                    }

                    // Uses the first character of the attribute, defaulting to "?". An empty value
                    // throws here, and getGlyph gives null when the font lacks that glyph.
                    char missingGlyph = item.getAttribute("missingGlyph", "?").charAt(0);
                    font.getData().missingGlyph = font.getData().getGlyph(missingGlyph);
                } else if (type.equalsIgnoreCase("ninepatch")) {
                    // The cast requires a region with split data, because any other drawable
                    // throws ClassCastException and ends setup.
                    ScaledNinePatchDrawable drawable = (ScaledNinePatchDrawable) getDrawable(name);
                    if (drawable != null) {
                        float size = item.getFloatAttribute("height", 0.1f);
                        // Scales the patch so its minimum height becomes a fraction of the screen
                        // height. For example, 1920 × 0.06 = 115.2, and with a minHeight of 40 the
                        // scale is 2.88. The default fraction is 0.1.
                        drawable.setScale(Gdx.graphics.getHeight() * size / drawable.getMinHeight());
                    } else {
                        Debug.err(TAG, "Drawable not found: " + name);
                    }
                } else if (type.equalsIgnoreCase("color")) {
                    String color = item.getAttribute("color");
                    if (color.startsWith("#")) {
                        // Strips a leading "#" so the rest is passed to Color.valueOf as plain hex
                        // digits.
                        color = color.substring(1);
                    }
                    // Colors is a global registry, so the name becomes usable in markup such as
                    // [orange] in every font.
                    Colors.put(name, Color.valueOf(color));
                }
            }

            // Reached only when every group and item above has been processed without an
            // exception.
            isSetup = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(String name, Class<T> type) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null.");
        }
        if (type == null) {
            throw new IllegalArgumentException("type cannot be null.");
        }

        // These types go to dedicated getters. TextureRegion, NinePatch and Sprite lookups throw
        // when missing, while the Drawable lookup returns null.
        if (type == Drawable.class) {
            return (T) getDrawable(name);
        }
        if (type == TextureRegion.class) {
            return (T) getRegion(name);
        }
        if (type == NinePatch.class) {
            return (T) getPatch(name);
        }
        if (type == Sprite.class) {
            return (T) getSprite(name);
        }
        if (type == Button.ButtonStyle.class) {
            // Lets a request for the base ButtonStyle also find text and image button styles.
            return (T) getButtonStyle(name);
        }

        T result = optional(name, type);
        if (result != null) {
            return result;
        }

        // Fall back to a resource registered under one of the superclasses.
        Class<?> superClass = type.getSuperclass();
        // Tries each superclass of the requested type in turn, nearest first up to Object, and
        // returns the first hit through an unchecked cast.
        while (superClass != null) {
            Object superResult = optional(name, superClass);
            if (superResult != null) {
                return (T) superResult;
            }
            superClass = superClass.getSuperclass();
        }

        // Null here means nothing was found under the type or any of its superclasses.
        return result;
    }

    /**
     * Tries to get a series of {@link TextureRegion}. These regions must follow the "{name}_{index}" where {name} is the name of the regions and {index} is the frame index.
     *
     * @param name         The regions name.
     * @param patternToUse The pattern to use.
     * @return A series of {@link TextureRegion}, or null if no frames could be found.
     */
    public Array<TextureRegion> getRegions(String name, String patternToUse) {
        // Stays null until a frame is found, so a name with no frames returns null rather than an
        // empty array.
        Array<TextureRegion> result = null;
        int i = 0;
        do {
            String fileName = String.format(patternToUse, name, i);
            TextureRegion region = optional(fileName, TextureRegion.class);
            if (region != null) {
                if (result == null) {
                    result = new Array<>();
                }
                result.add(region);
                i++;
            } else {
                // Misses at index 0 and 1 are skipped, and the first miss at index 2 or above ends
                // the search. For frames 00001 to 00003, index 0 misses, 1 to 3 are found and 4
                // misses, so three regions are returned. If indices 0 to 2 all miss, the result is
                // null.
                if (i > 1) {
                    return result;
                }
                i++;
            }
        } while (i < Integer.MAX_VALUE);
        return result;
    }

    @Override
    public Drawable newDrawable(String name, Color tint) {
        // If no drawable has this name, getDrawable returns null and the copy below fails on
        // getClass.
        return newDrawable(getDrawable(name), tint);
    }

    @Override
    public Drawable newDrawable(Drawable drawable, Color tint) {
        if (drawable instanceof TextureRegionDrawable) {
            TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
            Sprite sprite;
            if (region instanceof TextureAtlas.AtlasRegion) {
                // Atlas regions become AtlasSprites so their packing offsets survive the change to
                // a tinted sprite.
                sprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasRegion) region);
            } else {
                sprite = new Sprite(region);
            }
            sprite.setColor(tint);
            return new SpriteDrawable(sprite);
        }
        if (drawable instanceof NinePatchDrawable) {
            NinePatchDrawable patch = new NinePatchDrawable((NinePatchDrawable) drawable);
            // Tints a new NinePatch built from the copy's patch and leaves the source drawable's
            // patch untouched.
            patch.setPatch(new NinePatch(patch.getPatch(), tint));
            return patch;
        }
        if (drawable instanceof ScaledNinePatchDrawable) {
            ScaledNinePatchDrawable patch = new ScaledNinePatchDrawable((ScaledNinePatchDrawable) drawable);
            // Same approach as above for the scaled patch, using a new ScaledNinePatch built with
            // the tint.
            patch.setPatch(new ScaledNinePatch(patch.getPatch(), tint));
            return patch;
        }
        if (drawable instanceof SpriteDrawable) {
            SpriteDrawable sprite = new SpriteDrawable((SpriteDrawable) drawable);
            // The copied drawable still refers to the original sprite, so a new Sprite is made
            // before tinting to leave the source unchanged.
            Sprite oldSprite = sprite.getSprite();
            Sprite newSprite;
            if (oldSprite instanceof TextureAtlas.AtlasSprite) {
                newSprite = new TextureAtlas.AtlasSprite((TextureAtlas.AtlasSprite) oldSprite);
            } else {
                newSprite = new Sprite(oldSprite);
            }
            newSprite.setColor(tint);
            sprite.setSprite(newSprite);
            return sprite;
        }
        // Drawable types not handled above cannot be tinted and cause an exception.
        throw new GdxRuntimeException("Unable to copy, unknown drawable type: " + drawable.getClass());
    }

}
