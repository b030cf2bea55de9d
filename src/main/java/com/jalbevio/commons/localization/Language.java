/*
 * Lists the supported languages, each with a code, a display name, a string of letters and the
 * country codes linked to it. fromLanguageCode does an exact lookup that ignores case and may
 * return null. fromLocale maps a Java Locale to a language, redirects two codes to Spanish, and
 * always returns a value, defaulting to EN. Alphabets are kept as Unicode escapes; many start from
 * the ASCII letters of getStandardCharacters and append extra letters.
 */
package com.jalbevio.commons.localization;

import java.util.Locale;

import org.robovm.pods.Util;

public enum Language {
    // @formatter:off
    EN("en", "English", getStandardCharacters(), "us", "au", "ca", "nz", "uk"),
    /**
     * Entries that do not call getStandardCharacters, like this one, hold their whole letter set
     * in the escaped string.
     */
    BE("be", "\u0431\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0430\u044f \u043c\u043e\u0432\u0430", "\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433\u0414\u0434\u0415\u0435\u0401\u0451\u0416\u0436\u0417\u0437\u0406\u0456\u0419\u0439\u041a\u043a\u041b\u043b\u041c\u043c\u041d\u043d\u041e\u043e\u041f\u043f\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443\u040e\u045e\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447\u0428\u0448\u042b\u044b\u042c\u044c\u042d\u044d\u042e\u044e\u042f\u044f", "by"),
    BG("bg", "\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438 \u0435\u0437\u0438\u043a", "\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433\u0414\u0434\u0415\u0435\u0416\u0436\u0417\u0437\u0418\u0438\u0419\u0439\u041a\u043a\u041b\u043b\u041c\u043c\u041d\u043d\u041e\u043e\u041f\u043f\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447\u0428\u0448\u0429\u0449\u042a\u044a\u042c\u044c\u042e\u044e\u042f\u044f\u040d\u045d", "bg"),
    BS("bs", "Bosanski jezik", "AaBbCc\u010c\u010d\u0106\u0107Dd\u0110\u0111EeFfGgHhIiJjKkLlMmNnOoPpRrSs\u0160\u0161TtUuVvZz\u017d\u017e\u01c7\u01ca\u01c4", "ba"),
    CS("cs", "\u010ce\u0161tina", getStandardCharacters() + "\u00c1\u00e1\u010c\u010d\u010e\u010f\u00c9\u00e9\u011a\u011b\u00cd\u00ed\u0147\u0148\u00d3\u00f3\u0158\u0159\u0160\u0161\u0164\u0165\u00da\u00fa\u016e\u016f\u00dd\u00fd\u017d\u017e", "cz"),
    DA("da", "Dansk", getStandardCharacters() + "\u00c6\u00e6\u00d8\u00f8\u00c5\u00e5", "dk"),
    /**
     * An entry may list several country codes; the varargs array keeps them in declaration order.
     */
    DE("de", "Deutsch", getStandardCharacters() + "\u00c4\u00e4\u00d6\u00f6\u00dc\u00fc\u00df", "de", "at", "ch"),
    EL("el", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac", "\u0391\u0392\u0393\u0394\u0395\u0396\u0397\u0398\u0399\u039a\u039b\u039c\u039d\u039e\u039f\u03a0\u03a1\u03a3\u03a4\u03a5\u03a6\u03a7\u03a8\u03a9\u03b1\u03b2\u03b3\u03b4\u03b5\u03b6\u03b7\u03b8\u03b9\u03ba\u03bb\u03bc\u03bd\u03be\u03bf\u03c0\u03c1\u03c3\u03c2\u03c4\u03c5\u03c6\u03c7\u03c8\u03c9\u0386\u0388\u0389\u038a\u03aa\u0390\u038c\u038e\u03ab\u03b0\u038f\u03ac\u03ad\u03ae\u03af\u03ca\u0390\u03cc\u03cd\u03cb\u03b0\u03ce", "gr"),
    ES("es", "Espa\u00f1ol", getStandardCharacters() + "\u00c1\u00e1\u00c9\u00e9\u00cd\u00ed\u00d1\u00f1\u00d3\u00f3\u00da\u00fa\u00dc\u00fc", "es"),
    ET("et", "Eesti", "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSs\u0160\u0161Zz\u017d\u017eTtUuVvWw\u00d5\u00f5\u00c4\u00e4\u00d6\u00f6\u00dc\u00fcXxYy", "ee"),
    FI("fi", "Suomi", getStandardCharacters() + "\u00c5\u00e5\u00c4\u00e4\u00d6\u00f6\u0160\u0161\u017d\u017e", "fi"),
    FR("fr", "Fran\u00e7ais", getStandardCharacters() + "\u00c0\u00e0\u00c2\u00e2\u00c6\u00e6\u00c4\u00e4\u00c7\u00e7\u00c9\u00e9\u00c8\u00e8\u00ca\u00ea\u00cb\u00eb\u00ce\u00ee\u00cf\u00ef\u00d4\u00f4\u0152\u0153\u00d6\u00f6\u00d9\u00f9\u00db\u00fb\u00dc\u00fc\u0178\u00ff", "fr"),
    HR("hr", "Hrvatski jezik", "AaBbCc\u010c\u010d\u0106\u0107Dd\u0110\u0111EeFfGgHhIiJjKkLlMmNnOoPpRrSs\u0160\u0161TtUuVvZz\u017d\u017e\u01c7\u01ca\u01c4", "hr"),
    HU("hu", "Magyar", getStandardCharacters() + "\u00c1\u00e1\u00c9\u00e9\u00cd\u00ed\u00d3\u00f3\u00d6\u00f6\u0150\u0151\u00da\u00fa\u00dc\u00fc\u0170\u0171", "hu"),
    IN("in", "Bahasa Indonesia", getStandardCharacters() + "\u00c9\u00e9", "id"),
    IS("is", "\u00cdslenska", "Aa\u00c1\u00e1BbDd\u00d0\u00f0Ee\u00c9\u00e9FfGgHhIi\u00cd\u00edJjKkLlMmNnOo\u00d3\u00f3PpRrSsTtUu\u00da\u00faVvXxYy\u00dd\u00fd\u00de\u00fe\u00c6\u00e6\u00d6\u00f6", "is"),
    IT("it", "Italiano", getStandardCharacters() + "\u00c0\u00e0\u00c8\u00e8\u00c9\u00e9\u00cc\u00ec\u00cd\u00ed\u00ce\u00ee\u00d2\u00f2\u00d3\u00f3\u00d9\u00f9\u00da\u00fa", "it"),
    LT("lt", "Lietuvi\u0173", "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpRrSsTtUuVvYyZz\u0104\u0105\u010c\u010d\u0118\u0119\u0116\u0117\u012e\u012f\u0160\u0161\u0172\u0173\u016a\u016b\u017d\u017e", "lt"),
    LV("lv", "Latvie\u0161u Valoda", "Aa\u0100\u0101BbCc\u010c\u010dDdEe\u0112\u0113FfGg\u0122\u0123HhIi\u012a\u012bJjKk\u0136\u0137Ll\u013b\u013cMmNn\u0145\u0146OoPpRrSs\u0160\u0161TtUu\u016a\u016bVvZz\u017d\u017e", "lv"),
    NL("nl", "Nederlands", getStandardCharacters() + "\u00c9\u00e9\u00c8\u00e8\u00cb\u00eb\u00cf\u00ef\u00d3\u00f3\u00d6\u00f6\u00dc\u00fc", "nl"),
    NO("no", "Norsk", getStandardCharacters() + "\u00c6\u00e6\u00d8\u00f8\u00c5\u00e5\u00d4\u00f4", "no"),
    PL("pl", "Polski", getStandardCharacters() + "\u0104\u0105\u0106\u0107\u0118\u0119\u0141\u0142\u0143\u0144\u00d3\u00f3\u015a\u015b\u0179\u017a\u017b\u017c", "pl"),
    /**
     * Country codes need not equal the language code; here "br" comes before "pt".
     */
    PT("pt", "Portugu\u00eas", getStandardCharacters() + "\u00c1\u00e1\u00c2\u00e2\u00c3\u00e3\u00c0\u00e0\u00c7\u00e7\u00c9\u00e9\u00ca\u00ea\u00cd\u00ed\u00d3\u00f3\u00d4\u00f4\u00d5\u00f5\u00da\u00fa\u00dc\u00fc", "br", "pt"),
    RO("ro", "Rom\u00e2n\u0103", getStandardCharacters() + "\u0102\u0103\u00c2\u00e2\u00ce\u00ee\u015e\u015f\u0218\u0219\u0162\u0163\u021a\u021b", "ro"),
    RU("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433\u0414\u0434\u0415\u0435\u0401\u0451\u0416\u0436\u0417\u0437\u0418\u0438\u0419\u0439\u041a\u043a\u041b\u043b\u041c\u043c\u041d\u043d\u041e\u043e\u041f\u043f\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447\u0428\u0448\u0429\u0449\u042a\u044a\u042b\u044b\u042c\u044c\u042d\u044d\u042e\u044e\u042f\u044f", "ru"),
    SK("sk", "Sloven\u010dina", getStandardCharacters() + "\u00c1\u00e1\u00c4\u00e4\u010c\u010d\u010e\u010f\u00c9\u00e9\u00cd\u00ed\u0139\u013a\u013d\u013e\u0147\u0148\u00d3\u00f3\u00d4\u00f4\u0154\u0155\u0160\u0161\u0164\u0165\u00da\u00fa\u00dd\u00fd\u017d\u017e", "sk"),
    SL("sl", "Sloven\u0161\u010dina", getStandardCharacters() + "\u00c1\u00e1\u00c4\u00e4\u010c\u010d\u010e\u010f\u00c9\u00e9\u00cd\u00ed\u0139\u013a\u013d\u013e\u0147\u0148\u00d3\u00f3\u00d4\u00f4\u0154\u0155\u0160\u0161\u0164\u0165\u00da\u00fa\u00dd\u00fd\u017d\u017e\u00d6\u00f6\u00dc\u00fc", "si"),
    SR("sr", "\u0421\u0440\u043f\u0441\u043a\u0438 \u0458\u0435\u0437\u0438\u043a", "\u0410\u0430Aa\u0411\u0431Bb\u0412\u0432Vv\u0413\u0433Gg\u0414\u0434Dd\u0402\u0452\u0110\u0111\u0415\u0435Ee\u0416\u0436\u017d\u017e\u0417\u0437Zz\u0418\u0438Ii\u0408\u0458Jj\u041a\u043aKk\u041b\u043bLl\u0409\u0459Ljlj\u041c\u043cMm\u041d\u043dNn\u040a\u045aNjnj\u041e\u043eOo\u041f\u043fPp\u0420\u0440Rr\u0421\u0441Ss\u0422\u0442Tt\u040b\u045b\u0106\u0107\u0423\u0443Uu\u0424\u0444Ff\u0425\u0445Hh\u0426\u0446Cc\u0427\u0447\u010c\u010d\u040f\u045fD\u017ed\u017e\u0428\u0448\u0160\u0161\u01c7\u01ca\u01c4", "rs"),
    SV("sv", "Svenska", getStandardCharacters() + "\u00c5\u00e5\u00c4\u00e4\u00d6\u00f6\u00c9\u00e9", "se"),
    TR("tr", "T\u00fcrk\u00e7e", getStandardCharacters() + "\u00c2\u00c7\u011e\u0130\u00d6\u015e\u00dc\u00e2\u00e7\u011fi\u00f6\u015f\u00fc\u0131", "tr"),
    UK("uk", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430", "\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433\u0490\u0491\u0414\u0434\u0415\u0435\u0404\u0454\u0416\u0436\u0417\u0437\u0418\u0438\u0406\u0456\u0407\u0457\u0419\u0439\u041a\u043a\u041b\u043b\u041c\u043c\u041d\u043d\u041e\u043e\u041f\u043f\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447\u0428\u0448\u0429\u0449\u042c\u044c\u042e\u044e\u042f\u044f", "ua");
    // @formatter:on

    private final String langCode;
    private final String localizedName;
    private final String alphabet;
    /**
     * getCountryCodes returns this array itself, so a caller that writes into it changes what
     * every later caller sees.
     */
    private final String[] countryCodes;

    Language(String langCode, String localizedName, String alphabet, String... country) {
        this.langCode = langCode;
        this.localizedName = localizedName;
        this.alphabet = alphabet;
        this.countryCodes = country;
    }

    /**
     * Matches getCode while ignoring case, so "DE" and "de" both give DE. The codes are unique, so
     * the first match is the only one. An unknown code, or null (equalsIgnoreCase returns false
     * for null), returns null.
     */
    public static Language fromLanguageCode(final String langCode) {
        for (Language l : Language.values()) {
            if (l.getCode().equalsIgnoreCase(langCode)) {
                return l;
            }
        }
        return null;
    }

    /**
     * The locale must be non-null, as checked by Util.requireNonNull. Only the language part is
     * used, and country is ignored, so pt_BR and pt_PT both give PT.
     */
    public static Language fromLocale(Locale locale) {
        Util.requireNonNull(locale, "locale");
        String language = locale.getLanguage();
        if (language != null) {
            // Catalan and Basque fall back to Spanish
            if (language.equalsIgnoreCase("ca") || language.equalsIgnoreCase("eu")) {
                language = "es";
            }

            // Applies the same case-ignoring comparison as fromLanguageCode; for example de_AT
            // gives "de", which matches DE.
            for (Language l : Language.values()) {
                if (l.langCode.equalsIgnoreCase(language)) {
                    return l;
                }
            }
        }
        // Reached for any unlisted language, including the empty string that Locale.getLanguage
        // returns when a locale has no language.
        return EN;
    }

    public String getAlphabet() {
        return alphabet;
    }

    public String getCode() {
        return langCode;
    }

    public String[] getCountryCodes() {
        return countryCodes;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    /**
     * Is a method rather than a static field because the constant initializers call it while the
     * enum constants are being built, before later static fields are assigned. A static field that
     * is not a compile-time constant would still be null at that point.
     */
    private static String getStandardCharacters() {
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    }
}
