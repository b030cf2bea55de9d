/*
 * Holds one shared Localization that picks the app language and loads the matching message bundle.
 * Strings then come from it with brace placeholders already expanded. The constructor resolves
 * only the language, locale and country code; no bundle exists until setup gives it a base file,
 * so lookups return "" before that. Each bundle load rewrites the bundle's values so that {key}
 * references hold other entries' text. It then tells every registered Localizable about the new
 * language. The public setLanguage saves the choice and reloads the bundle once setup has run.
 */
package com.jalbevio.commons.localization;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.graphics.Assets;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.I18NBundle;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.robovm.pods.Util;

public class Localization {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static Localization instance;

    private static final String PREFS_LANGUAGE_KEY = "language";

    public static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String STANDARD_ACCENTS = "ÁáÉéÍíÓóÚú";
    public static final String STANDARD_CHARS = " 1234567890\"!`?'.,;:()<>{}[]|/_@\\^$€¥₸₦₱฿£đ-%+=&*™©¡¿\0\u00A0";

    private final Array<Localizable> localizables = new Array<>();
    private final Pattern bracketsRegex;

    /**
     * Used for every upper and lower case conversion, so Turkish text maps its dotted and dotless
     * i correctly.
     */
    private Locale locale;

    private Language language;
    private FileHandle baseLocFile;
    I18NBundle bundle;

    /**
     * Lowercased country of the device's default locale, refreshed each time loadLanguage runs.
     */
    private String countryCode;

    /**
     * The language is resolved here, before setup, so getLanguage and getLocale give answers
     * early; the bundle itself waits for setup.
     */
    private Localization() {
        this.locale = Locale.ENGLISH;
        this.bracketsRegex = Pattern.compile("\\{(\\D*?)\\}");
        loadLanguage();
    }

    /**
     * Quick check done before running the regex: true only if some '{' is followed by a non-digit.
     * For example, "Tap {0}" gives false and "Play {title}" gives true. A '{' in the last position
     * is never examined.
     */
    private boolean containsReplacementChars(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char n = chars[i];
            if (n == '{' && !Character.isDigit(chars[i + 1]))
                return true;
        }
        return false;
    }

    public static Localization getInstance() {
        if (instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    /**
     * Called twice, from the constructor and from setup. The second call reuses the cached
     * language and now builds the bundle, because isSetup has become true.
     */
    private void loadLanguage() {
        countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        setLanguage(getLanguage(), false);
    }

    /**
     * Rewrites the bundle's own values and then those of its direct parent only; further ancestors
     * keep their raw placeholders.
     */
    private void makeBundleReplacements(I18NBundle bundle) {
        try {
            // Reads the loaded bundle's property map by field name through reflection, so this
            // depends on the library field names "properties" and "parent" staying as they are.
            Field propertiesField = I18NBundle.class.getDeclaredField("properties");
            propertiesField.setAccessible(true);
            ObjectMap<String, String> properties = (ObjectMap<String, String>)propertiesField.get(bundle);
            makeReplacements(properties);

            Field parentField = I18NBundle.class.getDeclaredField("parent");
            parentField.setAccessible(true);
            bundle = (I18NBundle)parentField.get(bundle);
            if (bundle != null) {
                properties = (ObjectMap<String, String>) propertiesField.get(bundle);
                makeReplacements(properties);
            }
        }
        catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each value is replaced in place under its existing key. A referenced value is inserted as it
     * stands at that moment, so whether its own placeholders are already expanded depends on the
     * map's iteration order.
     */
    private void makeReplacements(ObjectMap<String, String> properties) {
        for (ObjectMap.Entry<String, String> entry : new ObjectMap.Entries<>(properties)) {
            final String key = entry.key;
            final String value = entry.value;
            properties.put(key, replacePredefinedKeys(value));
        }
    }

    /**
     * Runs from the runnable that setLanguage(Language, boolean) posts, so listeners hear of the
     * change after the new bundle is in place.
     */
    private void notifyLocalizables(final Language language) {
        Iterator<Localizable> it = localizables.iterator();
        while (it.hasNext()) {
            final Localizable localizable = it.next();
            localizable.onLanguageChanged(language);
        }
    }

    private void registerDefaultLocalizables() {
        registerLocalizable(ScreenManager.getInstance());
        registerLocalizable(DialogManager.getInstance());
        registerLocalizable(PrivacyManager.getInstance());
    }

    /**
     * The pattern takes the shortest non-digit text between braces. Numeric placeholders such as
     * {0} are therefore left for format to fill. For example, "Play {title}" with title = "Chess"
     * becomes "Play Chess". A missing key comes back from get as the key itself, so "{foo}" turns
     * into "foo". Every occurrence of the same token is replaced at once.
     */
    private String replacePredefinedKeys(String value) {
        if (containsReplacementChars(value)) {
            Matcher matcher = bracketsRegex.matcher(value);
            String key;
            String replacement;
            while (matcher.find()) {
                key = matcher.group(1);
                replacement = get(key);
                if (replacement != null)
                    value = value.replace("{" + key + "}", replacement);
            }
        }
        return value;
    }

    /**
     * Gives false both before setup and when the bundle throws for a missing key.
     */
    public boolean contains(String key) {
        Util.requireNonNull(key, "key");
        if (bundle != null) {
            try {
                String result = bundle.get(key);
                return result != null;
            }
            catch (MissingResourceException e) {
            }
        }
        return false;
    }

    /**
     * Returns "" before setup. Once a bundle exists, a missing key is logged and the key itself is
     * returned, so the caller never gets null.
     */
    public String get(String key) {
        Util.requireNonNull(key, "key");
        if (bundle != null) {
            try {
                return bundle.get(key);
            }
            catch (MissingResourceException e) {
                System.err.println("No translation for key found: " + key);
            }
            return key;
        }
        return "";
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Resolved once and then cached. It tries the stored preference first, then the device locale,
     * and falls back to EN when the result is not in the app's supported languages. Any failure in
     * reading preferences is printed and treated as "no stored value".
     */
    public Language getLanguage() {
        if (language == null) {
            try {
                language = StorageManager.getInstance().getPreferences().get(PREFS_LANGUAGE_KEY, Language.class);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            if (language == null) {
                language = Language.fromLocale(Locale.getDefault());
            }

            if (!ArrayUtils.contains(AppConfig.getInstance().getSupportedLanguages(), language)) {
                language = Language.EN;
            }

            if (language == Language.TR) {
                locale = new Locale("tr");
            }
            else {
                locale = Locale.ENGLISH;
            }
        }
        return language;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getLowerCase(String key) {
        String result = get(key);
        return result.toLowerCase(locale);
    }

    public String getUpperCase(String key) {
        String result = get(key);
        return result.toUpperCase(locale);
    }

    /**
     * True once setup has been given a base file; it is never reset.
     */
    public boolean isSetup() {
        return baseLocFile != null;
    }

    /**
     * An instance already in the list is skipped, so calling setup again does not notify the same
     * listener twice.
     */
    public void registerLocalizable(final Localizable localizable) {
        if (!localizables.contains(localizable, false))
            localizables.add(localizable);
    }

    /**
     * The change flag is taken before the field is overwritten. Fonts are regenerated only when
     * the language really differs. The choice is persisted and flushed even before setup, and then
     * applies when setup calls loadLanguage.
     */
    public void setLanguage(Language language) {
        final boolean languageChanged = this.language != language;

        this.language = language;
        StorageManager.getInstance().getPreferences().put(PREFS_LANGUAGE_KEY, language);
        StorageManager.getInstance().flush();

        if (language == Language.TR) {
            locale = new Locale("tr");
        }
        else {
            locale = Locale.ENGLISH;
        }

        if (isSetup()) {
            setLanguage(language, languageChanged);
        }
    }

    /**
     * The default managers must be registered before loadLanguage builds the bundle, so they
     * receive the first notification. CL.validate runs last, once strings can be looked up.
     */
    public void setup(FileHandle baseLocFile) {
        this.baseLocFile = baseLocFile;
        registerDefaultLocalizables();
        loadLanguage();

        CL.validate();
    }

    /********************************
     ********** ARGUMENTS ***********
     *******************************/
    public String getLowerCase(String key, Object... arguments) {
        String result = get(key, arguments);
        return result.toLowerCase(locale);
    }

    public String getUpperCase(String key, Object... arguments) {
        String result = get(key, arguments);
        return result.toUpperCase(locale);
    }

    /**
     * Uses the bundle's format, which fills the numeric placeholders that the brace replacement
     * left in place. Missing keys and a missing bundle behave as in get(String).
     */
    public String get(String key, Object... arguments) {
        Util.requireNonNull(key, "key");
        if (bundle != null) {
            try {
                return bundle.format(key, arguments);
            }
            catch (MissingResourceException e) {
                System.err.println("No translation for key found: " + key);
            }
            return key;
        }
        return "";
    }

    /**
     * Asks for non-null before anything else, then regenerates fonts only when asked. The new
     * bundle is assigned to the field before makeBundleReplacements runs, so the get calls made
     * during replacement read from this new bundle.
     */
    private void setLanguage(Language language, boolean regenerateFonts) {
        Util.requireNonNull(language, "language");

        if (regenerateFonts) {
            Assets.getInstance().regenerateFonts();
        }

        if (isSetup()) {
            // The bundle is built from the language's own code. The case mapping locale, set
            // elsewhere, is only Turkish or English.
            bundle = I18NBundle.createBundle(baseLocFile, new Locale(language.getCode()));
            makeBundleReplacements(bundle);
            ThreadUtils.postRunnable(() -> notifyLocalizables(language));
        }
    }
}
