/*
 * Holds the app-wide configuration parsed with Gson from the internal file app-config.json, built
 * once and cached by getInstance. Nested classes mirror JSON sections for Firebase, Facebook and
 * ad networks, and the AdMob getters pick Android or iOS keys from the libgdx application type at
 * runtime. Class names for the game, server config, account data and custom game info are loaded
 * by reflection, and a leading dot makes a name relative to packageName. When the JSON lists no
 * supported languages, they are derived from localisation files in the assets.
 */
package com.jalbevio.commons;

import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.util.GdxReflectiveHelper;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Constructor;

import org.robovm.pods.Util;

public final class AppConfig {

    /**
     * Cached singleton; the launcher's resetSingleton sets it to null, so the next getInstance
     * reads the file again.
     */
    private static AppConfig instance;

    /**
     * Fields absent from the JSON keep the defaults below, because Gson fills an object created by
     * the implicit no-argument constructor.
     */
    public static class FirebaseConfig {

        public String projectId;

        public String companyProjectId = "example-company-project";
        public String billingProjectId = "example-billing-project";

        public String mailDomain = "mail.example";
        public boolean restDatabase = false;
        /**
         * The address of Firebase's functions emulator (http://host:port); when given, the cloud
         * functions' URLs are the emulator's, http://host:port/projectId/us-central1.
         */
        public String functionsEmulator;

        public String getCloudFunctionsBillingUrl() {
            return getCloudFunctionsUrl(billingProjectId);
        }

        public String getCloudFunctionsCompanyUrl() {
            return getCloudFunctionsUrl(companyProjectId);
        }

        public String getCloudFunctionsUrl() {
            return getCloudFunctionsUrl(projectId);
        }

        public String getDatabaseCompanyUrl() {
            return getDatabaseUrl(companyProjectId);
        }

        public String getDatabaseUrl() {
            return getDatabaseUrl(projectId);
        }

        /**
         * The emulator form keeps the project in the path and ends with a slash, as in
         * host:port/demo/us-central1/. The deployed form puts the project into the host name with
         * no trailing slash.
         */
        public String getCloudFunctionsUrl(String projectId) {
            if (functionsEmulator != null) {
                return String.format("%s/%s/us-central1/", functionsEmulator, projectId);
            }
            return String.format("https://us-central1-%s.cloudfunctions.net", projectId);
        }

        /**
         * Static and independent of functionsEmulator; the project id becomes the subdomain of
         * firebaseio.com.
         */
        public static String getDatabaseUrl(String projectId) {
            return String.format("https://%s.firebaseio.com", projectId);
        }
    }

    public static class FacebookConfig {

        /**
         * The Facebook application id.
         */
        public String appId;

        /**
         * Read and required permissions default to user_friends; publishPermissions has no default
         * and stays null unless configured.
         */
        public String[] readPermissions = new String[]{"user_friends"};
        public String[] publishPermissions;
        public String[] requiredPermissions = new String[]{"user_friends"};
    }

    /**
     * Both key sets are created up front, so a section that omits one platform yields null ids
     * instead of a null Keys object.
     */
    public static class AdMobConfig {

        /**
         * The AdMob Android keys.
         */
        public Keys android = new Keys();
        /**
         * The AdMob iOS keys.
         */
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
            public String banner;
            public String appOpen;
            public String rewarded;
            public String video;

            /**
             * static is a Java keyword, so the JSON key static is mapped onto staticValue.
             */
            @SerializedName("static")
            public String staticValue;
        }

        /**
         * This getter and the ones below return the android keys when libgdx runs on Android and
         * the ios keys for every other application type, so Gdx.app must already be set.
         */
        public String getAppOpenAdUnitId() {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return this.android.appOpen;
            } else {
                return this.ios.appOpen;
            }
        }

        /**
         * Gets the banner ad unit id.
         *
         * @return the banner ad unit id
         */
        public String getBannerAdUnitId() {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return this.android.banner;
            } else {
                return this.ios.banner;
            }
        }

        public String getRewardedAdUnitId() {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return this.android.rewarded;
            } else {
                return this.ios.rewarded;
            }
        }

        /**
         * Gets the static ad unit id.
         *
         * @return the static ad unit id
         */
        public String getStaticAdUnitId() {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return this.android.staticValue;
            } else {
                return this.ios.staticValue;
            }
        }

        public String getVideoAdUnitId() {
            if (Gdx.app.getType() == Application.ApplicationType.Android) {
                return this.android.video;
            } else {
                return this.ios.video;
            }
        }
    }

    /**
     * This section and the three below follow the same android/ios split, but they have no
     * platform-selecting getters, so callers pick the key set themselves.
     */
    public static class ChartboostConfig {

        public static class Keys {
            public String id;
            public String signature;
        }

        public Keys android = new Keys();
        public Keys ios = new Keys();

    }

    public static class AdColonyConfig {

        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
            public String[] zoneIds;
        }
    }

    public static class SingleKeyConfig {

        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String key;
        }
    }

    public static class SingleIdConfig {

        public Keys android = new Keys();
        public Keys ios = new Keys();

        public static class Keys {
            public String id;
        }
    }

    /**
     * Device classes an orientation is allowed on; the field defaults allow portrait on all
     * devices and landscape on none.
     */
    public enum DeviceType {
        NONE, PHONE, TABLET, ALL
    }

    /**
     * Set by getInstance after parsing and used to look up the language folders.
     */
    private Files files;

    private String packageName;

    /**
     * These names may start with a dot, in which case they are resolved against packageName.
     */
    private String gameClass;
    private String customGameInfoClass;
    private String serverConfigClass;
    private String accountClass;
    private String heyzapKey;

    private Language[] supportedLanguages;

    public Language[] getSupportedLanguages() {
        return this.supportedLanguages;
    }

    /**
     * The application name.
     */
    private String appName;
    /**
     * The application version.
     */
    private String appVersion = "1.0";
    /**
     * The iOS application id.
     */
    private String iosAppId;

    private FacebookConfig facebook;
    private FirebaseConfig firebase;

    private ChartboostConfig chartboost;
    private AdColonyConfig adColony;

    private AdMobConfig admob;
    private SingleIdConfig unityAds;

    private SingleKeyConfig tapjoy;
    private SingleKeyConfig flurry;
    private SingleKeyConfig pollfish;
    /**
     * Gson keeps these defaults when the keys are missing, since it builds the instance through
     * the private constructor.
     */
    private DeviceType landscape = DeviceType.NONE;
    private DeviceType portrait = DeviceType.ALL;

    private AppConfig() {
        super();
    }

    /**
     * Returns the first path, in argument order, that exists as an internal file, or null when
     * none does.
     */
    private FileHandle findLangFolder(String... langPaths) {
        // find language folder
        for (String s : langPaths) {
            FileHandle folder = this.files.internal(s);

            if (folder.exists()) {
                return folder;
            }
        }

        return null;
    }

    /**
     * English is always listed first. Every other language comes from a file name in the first
     * existing folder among levels/DEFAULT, levels and loc. When none of these folders exist,
     * every Language value is supported.
     */
    private void findSupportedLanguages() {
        // find language folder
        FileHandle folder = this.findLangFolder("levels/DEFAULT", "levels", "loc");

        // if no folder was found return all languages
        if (folder == null) {
            this.supportedLanguages = Language.values();

            return;
        }

        // list files of the language folder
        FileHandle[] langFiles = folder.list();

        Array<Language> languages = new Array<>();
        languages.add(Language.EN);

        for (FileHandle langFile : langFiles) {
            String nameWithoutExtension = langFile.nameWithoutExtension();

            // Only the text after the first underscore is the code, so strings_de.json gives de
            // while fr.json stays fr.
            if (nameWithoutExtension.contains("_")) {
                nameWithoutExtension = nameWithoutExtension.substring(nameWithoutExtension.indexOf('_') + 1);
            }

            // Empty codes, as from strings_.json, are skipped, and so is English, which is already
            // the first entry.
            if (nameWithoutExtension.isEmpty() || nameWithoutExtension.equalsIgnoreCase("en")) {
                continue;
            }

            Language lang = Language.fromLanguageCode(nameWithoutExtension);

            // Codes that fromLanguageCode does not recognise give null and are ignored; the
            // identity contains check keeps one entry per language when several files share a
            // code.
            if (lang != null && !languages.contains(lang, true)) {
                languages.add(lang);
            }
        }

        this.supportedLanguages = languages.toArray(Language.class);
    }

    /**
     * With packageName com.example.game, the value .MyAccount becomes com.example.game.MyAccount;
     * a name without a leading dot is used as the full class name.
     */
    private String getAccountClassName() {
        Util.requireNonNull(this.accountClass, "accountClass must be configured in app-config.json!");

        if (this.accountClass.startsWith(".")) {
            return this.packageName + this.accountClass;
        }

        return this.accountClass;
    }

    private String getCustomGameInfoClassName() {
        if (this.customGameInfoClass.startsWith(".")) {
            return this.packageName + this.customGameInfoClass;
        }

        return this.customGameInfoClass;
    }

    private String getGameClassName() {
        Util.requireNonNull(this.gameClass, "gameClass must be configured in app-config.json!");

        if (this.gameClass.startsWith(".")) {
            return this.packageName + this.gameClass;
        }

        return this.gameClass;
    }

    /**
     * On the first call it parses app-config.json from the libgdx internal files if that file
     * exists, and otherwise starts from an empty config holding only field defaults. Later calls
     * return the cached object until it is reset.
     */
    public static AppConfig getInstance() {
        if (instance == null) {

            // get the libgdx files instance
            Files files = GdxReflectiveHelper.getFiles();

            FileHandle configFile = files.internal("app-config.json");

            if (configFile.exists()) {
                instance = new Gson().fromJson(configFile.readString(), AppConfig.class);
            } else {
                instance = new AppConfig();
            }

            // files is assigned before findSupportedLanguages, which reads folders through it.
            instance.files = files;

            // A supportedLanguages list given in the JSON takes precedence; scanning runs only
            // when it is absent.
            if (instance.supportedLanguages == null) {
                // find supported languages
                instance.findSupportedLanguages();
            }
        }

        return instance;
    }

    private String getServerConfigClassName() {
        Util.requireNonNull(this.serverConfigClass, "serverConfigClass must be configured in app-config.json!");

        if (this.serverConfigClass.startsWith(".")) {
            return this.packageName + this.serverConfigClass;
        }

        return this.serverConfigClass;
    }

    /**
     * A missing class becomes an unchecked RuntimeException. The cast to Class<T> is unchecked, so
     * a wrong type fails only where the class is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractAccountData> Class<T> getAccountClass() {
        try {
            return (Class<T>) Class.forName(this.getAccountClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public AdColonyConfig getAdColonyConfig() {
        return this.adColony;
    }

    public AdMobConfig getAdmobConfig() {
        return this.admob;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public ChartboostConfig getChartboostConfig() {
        return this.chartboost;
    }

    /**
     * Instantiates the custom game info.
     *
     * @return the custom game info
     */
    public Object getCustomGameInfo() {
        // Returns null instead of throwing when the class is missing, has no accessible
        // no-argument constructor, or its constructor throws.
        Object gameObject = null;

        try {
            Constructor<?> infoConst = Class.forName(this.getCustomGameInfoClassName()).getDeclaredConstructor();
            gameObject = infoConst.newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        return gameObject;
    }

    public FacebookConfig getFacebookConfig() {
        return this.facebook;
    }

    public FirebaseConfig getFirebaseConfig() {
        return this.firebase;
    }

    public SingleKeyConfig getFlurryConfig() {
        return this.flurry;
    }

    /**
     * The launcher instantiates this class with newInstance, so it needs an accessible no-argument
     * constructor.
     */
    @SuppressWarnings("unchecked")
    public <T extends CommonsGame> Class<T> getGameClass() {
        try {
            return (Class<T>) Class.forName(this.getGameClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public String getHeyzapKey() {
        return this.heyzapKey;
    }

    /**
     * Gets the ios app id.
     *
     * @return the ios app id
     */
    public String getIOSAppId() {
        return this.iosAppId;
    }

    public DeviceType getLandscape() {
        return this.landscape;
    }

    /**
     * Gets the package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return this.packageName;
    }

    public SingleKeyConfig getPollfishConfig() {
        return this.pollfish;
    }

    public DeviceType getPortrait() {
        return this.portrait;
    }

    @SuppressWarnings("unchecked")
    public <T extends ServerConfig> Class<T> getServerConfigClass() {
        try {
            return (Class<T>) Class.forName(this.getServerConfigClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public SingleKeyConfig getTapjoyConfig() {
        return this.tapjoy;
    }

    public SingleIdConfig getUnityAdsConfig() {
        return this.unityAds;
    }
}
