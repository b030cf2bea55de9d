/*
 * Manages the user's privacy consent through a singleton that is created on first use. The
 * constructor restores the stored consent JSON from preferences and loads the localized privacy
 * texts, and setup() starts the consent-requirement check, which can enable data processing by
 * itself. setConsentStatus saves each choice together with the current privacy version. It then
 * switches the platform PrivacyHandling, the ads manager's personalized-ads flag and the AppLovin
 * and Tapjoy consent flags, depending on the old and new status. The dialogs take all their texts
 * from PrivacyProperty keys, and the registered listener receives the status once data processing
 * has changed or when only the ad mode changes.
 */
package com.jalbevio.commons.privacy;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.account.firebase.FirebaseInstanceID;
import com.jalbevio.commons.ads.AdSupport;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.GdxReflectiveHelper;
import com.jalbevio.commons.util.IPUtils;
import com.jalbevio.commons.util.ThreadUtils;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.gson.Gson;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

import java.lang.reflect.Method;
import java.util.Locale;

import org.robovm.pods.Callback1;
import org.robovm.pods.Callback2;
import org.robovm.pods.Platform;
import org.robovm.pods.ads.AdsManager;
import org.robovm.pods.dialog.AlertDialog;
import org.robovm.pods.dialog.DialogButton;
import org.robovm.pods.dialog.DialogButtonStyle;
import org.robovm.pods.mobile.MailComposer;

/**
 * Implements Localizable so that a language change reloads the privacy texts. Every dialog text is
 * read from privacyProperties, so that bundle must be loaded before any dialog is built.
 */
public final class PrivacyManager implements Localizable {

    private static final String TAG = PrivacyManager.class.getSimpleName();
    /**
     * Preferences key under which the consent is saved as the Gson JSON of a ConsentData.
     */
    private static final String CONSENT_DATA_KEY = "consent_data";
    private static PrivacyManager instance;
    private final PrivacyHandling privacyHandling;
    private final Gson gson = new Gson();
    private final Files files;
    /**
     * Starts as true, so hasConsent() asks for an explicit choice until the asynchronous check
     * started by setup() reports its result.
     */
    private boolean consentRequired = true;
    private Preferences preferences;
    private ConsentData consentData;
    private I18NBundle privacyProperties;
    /**
     * The language of the bundle held in privacyProperties; readPrivacyProperties compares against
     * it to avoid reloading the same language.
     */
    private Language loadedLanguage;
    private Callback1<ConsentStatus> consentChangeListener;

    /**
     * Preferences are read before the stored consent is decoded, so getConsentStatus() shows the
     * last choice even before setup() runs. When nothing is stored, consentData stays null and the
     * status reads NONE.
     */
    private PrivacyManager() {
        privacyHandling = Platform.getPlatform().getInstance(PrivacyHandling.class);
        files = GdxReflectiveHelper.getFiles();
        readPreferences();
        if (preferences != null) {
            String dataString = preferences.getString(CONSENT_DATA_KEY);
            if (dataString != null) {
                consentData = gson.fromJson(dataString, ConsentData.class);
            }
        }
        // Loads the bundle for the current app language. This throws when privacy/privacy.version
        // is missing, so construction fails without that file.
        readPrivacyProperties(Localization.getInstance().getLanguage());
    }

    /**
     * Second step of a privacy request: confirming puts device identifiers into the mail, while
     * declining sends only app and user data.
     */
    private void askForPrivacyRequestIdentifiers() {
        new AlertDialog.Builder()
                .setMessage(getPrivacyProperty(PrivacyProperty.REQUEST_IDENTIFIERS))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_CONFIRM), DialogButtonStyle.Default, (alertDialog, button) -> {
                    writePrivacyMail(true);
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_DECLINE), DialogButtonStyle.Cancel, (alertDialog, button) -> {
                    writePrivacyMail(false);
                }))
                .build()
                .show();
    }

    /**
     * The callback result replaces the default of true. When consent is not required, data
     * processing is enabled at once and no consent is stored.
     */
    private void checkConsentRequirement() {
        new ConsentCheck().checkConsentRequirement((consentRequired) -> {
            this.consentRequired = consentRequired;
            if (!consentRequired) enableDataProcessing();
        });
    }

    /**
     * The listener is called only after the platform reports that processing is disabled, so it
     * sees the status that is already stored.
     */
    private void disableDataProcessing() {
        privacyHandling.disableDataProcessing(() -> {
            Debug.log(TAG, "Data processing disabled!");
            if (consentChangeListener != null) consentChangeListener.invoke(getConsentStatus());
        });
    }

    /**
     * Turns personalized ads off both in the ads manager and, through setTapjoyConsent(false), for
     * Tapjoy.
     */
    private void disablePersonalizedAds() {
        AdsManager.getInstance().getSettings().setPersonalizedAds(false);
        Debug.log(TAG, "Personalized ads disabled!");
        setTapjoyConsent(false);
    }

    private void enableDataProcessing() {
        privacyHandling.enableDataProcessing(() -> {
            Debug.log(TAG, "Data processing enabled!");

            // On iOS the stored consent follows the system's tracking authorization
            if (Gdx.app.getType() == ApplicationType.iOS) {
                // Example: a stored NON_PERSONALIZED_ADS becomes PERSONALIZED_ADS when tracking is
                // authorized, and a stored PERSONALIZED_ADS becomes NON_PERSONALIZED_ADS when
                // tracking is denied. Only the stored status changes here; the ads settings are
                // left untouched.
                if (isIOSDataTrackingAuthorized() && getConsentStatus() != ConsentStatus.PERSONALIZED_ADS) {
                    storeConsentData(new ConsentData(getPrivacyProperty(PrivacyProperty.VERSION), ConsentStatus.PERSONALIZED_ADS));
                } else if (!isIOSDataTrackingAuthorized() && getConsentStatus() == ConsentStatus.PERSONALIZED_ADS) {
                    storeConsentData(new ConsentData(getPrivacyProperty(PrivacyProperty.VERSION), ConsentStatus.NON_PERSONALIZED_ADS));
                }
            }

            // The server config is refreshed once processing is enabled, before the listener
            // receives the status, which may have just been updated.
            ServerConfig.getInstance().refresh();

            if (consentChangeListener != null) consentChangeListener.invoke(getConsentStatus());
        });
    }

    private void enablePersonalizedAds() {
        AdsManager.getInstance().getSettings().setPersonalizedAds(true);
        Debug.log(TAG, "Personalized ads enabled!");
        setTapjoyConsent(true);
    }

    /**
     * The instance is created on the first call. Its constructor reads preferences and the privacy
     * files, so these must be reachable at that point.
     */
    public static PrivacyManager getInstance() {
        if (instance == null) {
            instance = new PrivacyManager();
        }
        return instance;
    }

    /**
     * Calls hasAuthorizedDataTracking by reflection on privacyHandling, which is expected to be
     * that iOS class. A reflection failure is printed and counts as not authorized.
     */
    private boolean isIOSDataTrackingAuthorized() {
        try {
            final Method m = Class.forName("com.jalbevio.commons.privacy.IOSPrivacyHandling").getDeclaredMethod("hasAuthorizedDataTracking");
            return (boolean) m.invoke(privacyHandling);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void readPreferences() {
        // The file name comes from the package name; for example, the package com.example.game
        // uses com.example.game.privacy.prefs.
        preferences = GdxReflectiveHelper.getPreferences(AppConfig.getInstance().getPackageName() + ".privacy.prefs");
    }

    private void readPrivacyProperties(Language language) {
        // When the language matches the last load, the current bundle is kept.
        if (loadedLanguage == language) return;

        FileHandle versionHandle = files.internal("privacy/privacy.version");
        if (!versionHandle.exists()) {
            throw new RuntimeException("File privacy/privacy.version not found! This file is required and should specify the active privacy version!");
        }

        int version;
        try {
            // The file holds only a number. For example, "3" with surrounding whitespace selects
            // the bundle base privacy/privacy-v3, and text that does not parse falls back to
            // version 1.
            version = Integer.parseInt(versionHandle.readString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            version = 1;
        }

        FileHandle propertiesHandle = files.internal(String.format("privacy/privacy-v%d", version));
        // I18NBundle resolves the locale-specific files from this base for the language code. The
        // VERSION key read from this bundle is the value saved with each consent.
        privacyProperties = I18NBundle.createBundle(propertiesHandle, new Locale(language.getCode()));

        loadedLanguage = language;
        Debug.log(TAG, "Privacy properties initialized!");
    }

    /**
     * Uses reflection so one method serves Android, which also needs the launch activity as its
     * Context, and iOS through the RoboVM binding. A missing class is ignored without output and
     * other failures are printed; other platforms only log.
     */
    private void setAppLovinConsent(boolean consent) {
        try {
            if (Gdx.app.getType() == ApplicationType.Android) {
                final Method m = AppLovinPrivacySettings.class.getDeclaredMethod("setHasUserConsent", boolean.class, Class.forName("android.content.Context"));
                m.invoke(null, consent, AdSupport.getLaunchActivity());
            } else if (Gdx.app.getType() == ApplicationType.iOS) {
                final Method m = Class.forName("org.robovm.pods.applovin.ALPrivacySettings").getDeclaredMethod("setHasUserConsent", boolean.class);
                m.invoke(null, consent);
            }
            Debug.log(TAG, "Applovin consent set to " + consent);
        } catch (ClassNotFoundException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapjoy receives the consent as the string "1" or "0". Android and iOS use different classes,
     * both reached by reflection, and any failure is printed rather than thrown.
     */
    private void setTapjoyConsent(boolean consent) {
        try {
            if (Gdx.app.getType() == ApplicationType.Android) {
                final Method m1 = Tapjoy.class.getDeclaredMethod("getPrivacyPolicy");
                final Method m2 = TJPrivacyPolicy.class.getDeclaredMethod("setUserConsent", String.class);
                Object privacyPolicy = m1.invoke(null);
                m2.invoke(privacyPolicy, consent ? "1" : "0");
            } else if (Gdx.app.getType() == ApplicationType.iOS) {
                final Method m1 = Class.forName("org.robovm.pods.tapjoy.Tapjoy").getDeclaredMethod("getPrivacyPolicy");
                final Method m2 = Class.forName("org.robovm.pods.tapjoy.TJPrivacyPolicy").getDeclaredMethod("setUserConsent", String.class);
                Object privacyPolicy = m1.invoke(null);
                m2.invoke(privacyPolicy, consent ? "1" : "0");
            }
            Debug.log(TAG, "Tapjoy consent set to " + consent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming sets the consent to NONE, which withdraws AppLovin consent and disables platform
     * data processing; declining does nothing.
     */
    private void showConfirmDeleteDataDialog() {
        new AlertDialog.Builder()
                .setCloseable(true)
                .setMessage(getPrivacyProperty(PrivacyProperty.DELETE_MESSAGE))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.DELETE_CONFIRM), DialogButtonStyle.Default, (alertDialog, button) -> {
                    setConsentStatus(ConsentStatus.NONE);
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.DELETE_DECLINE), DialogButtonStyle.Cancel, (alertDialog, button) -> {
                }))
                .build()
                .show();
    }

    /**
     * A null argument is ignored. Otherwise the data replaces the in-memory copy and is flushed as
     * JSON at once; when no preferences were obtained, they are read again instead of written.
     */
    private void storeConsentData(ConsentData data) {
        if (data != null) {
            consentData = data;
            if (preferences != null) {
                preferences.putString(CONSENT_DATA_KEY, gson.toJson(consentData));
                preferences.flush();
            } else readPreferences();
        }
    }

    /**
     * App and user data are gathered on the calling thread. The identifier path finishes inside
     * two asynchronous fetches, while the plain path shows the composer through
     * ThreadUtils.postRunnable.
     */
    private void writePrivacyMail(boolean withAdvertisingId) {
        AppConfig appConfig = AppConfig.getInstance();
        String appID = appConfig.getPackageName();
        String appName = appConfig.getAppName();
        String appVersion = appConfig.getAppVersion();
        String userID = AuthenticationData.getInstance().getUserId();

        if (withAdvertisingId) {
            // The advertising id is fetched first and then the Firebase instance id; the mail
            // composer opens only after both callbacks have returned.
            AdSupport.fetchAdvertisingId(data -> {
                FirebaseInstanceID.fetchID(firebaseInstanceID -> {
                    String os = Gdx.app.getType().name();
                    String country = Locale.getDefault().getCountry();
                    String language = Locale.getDefault().getLanguage();
                    String resolution = Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight();
                    String ip = IPUtils.getIPAddress(true);
                    String advertisingId = data.advertisingId;
                    String androidId = data.androidId;

                    String message = String.format("\n\n\n\n=========INFO=========\n" +
                            "app_id: %s\n" +
                            "app_name: %s\n" +
                            "app_version: %s\n" +
                            "user_id: %s\n" +
                            "os: %s\n" +
                            "country: %s\n" +
                            "language: %s\n" +
                            "resolution: %s\n" +
                            "ip: %s\n" +
                            "advertisingId: %s\n" +
                            "firebaseInstanceId: %s", appID, appName, appVersion, userID, os, country, language, resolution, ip, advertisingId, firebaseInstanceID);

                    // The Android id is added only when the fetch returned one.
                    if (androidId != null) message += "\nandroidId: " + androidId + "\n";

                    // The subject carries the app id and user id, so the contact address can match
                    // the request to an account.
                    new MailComposer()
                            .setTo(getPrivacyProperty(PrivacyProperty.CONTACT_MAIL))
                            .setSubject(String.format("[Privacy request] AppID: %s | UserID: %s", appID, userID))
                            .setMessage(message)
                            .show();
                });
            });
        } else {
            String message = String.format("\n\n\n\n=========INFO=========\n" +
                    "app_id: %s\n" +
                    "app_name: %s\n" +
                    "app_version: %s\n" +
                    "user_id: %s\n", appID, appName, appVersion, userID);

            ThreadUtils.postRunnable(() -> {
                new MailComposer()
                        .setTo(getPrivacyProperty(PrivacyProperty.CONTACT_MAIL))
                        .setSubject(String.format("[Privacy request] AppID: %s | UserID: %s", appID, userID))
                        .setMessage(message)
                        .show();
            });
        }
    }

    /**
     * When no consent is stored, the status reads NONE.
     */
    public ConsentStatus getConsentStatus() {
        return consentData != null ? consentData.status : ConsentStatus.NONE;
    }

    public String getPrivacyProperty(PrivacyProperty property) {
        return getPrivacyProperty(property.key);
    }

    public String getPrivacyProperty(String key) {
        return privacyProperties.get(key);
    }

    /**
     * True when the check found consent unnecessary or when any choice other than NONE is stored.
     * Until the check answers, consentRequired stays true, so only a stored choice counts.
     */
    public boolean hasConsent() {
        return !isConsentRequired() || getConsentStatus() != ConsentStatus.NONE;
    }

    public boolean isConsentRequired() {
        return consentRequired;
    }

    @Override
    public void onLanguageChanged(Language language) {
        readPrivacyProperties(language);
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and passing null stops
     * notifications.
     */
    public void setConsentChangeListener(Callback1<ConsentStatus> consentChangeListener) {
        this.consentChangeListener = consentChangeListener;
    }

    /**
     * The data is saved even when the status is unchanged, which updates its version, but side
     * effects run only on a change. From NONE to PERSONALIZED_ADS, processing is enabled and the
     * listener fires from that callback. From NON_PERSONALIZED_ADS to PERSONALIZED_ADS, processing
     * is already on, so the listener fires at once.
     */
    public void setConsentStatus(ConsentStatus status) {
        ConsentStatus oldConsent = getConsentStatus();
        storeConsentData(new ConsentData(getPrivacyProperty(PrivacyProperty.VERSION), status));

        if (oldConsent != status) {
            switch (status) {
                case NON_PERSONALIZED_ADS:
                    // Coming from PERSONALIZED_ADS, processing is already enabled, so only the
                    // listener is notified.
                    if (oldConsent != ConsentStatus.PERSONALIZED_ADS) enableDataProcessing();
                    else if (consentChangeListener != null) consentChangeListener.invoke(status);
                    setAppLovinConsent(true);
                    disablePersonalizedAds();
                    break;
                case PERSONALIZED_ADS:
                    if (oldConsent == ConsentStatus.NONE) enableDataProcessing();
                    else if (consentChangeListener != null) consentChangeListener.invoke(status);
                    setAppLovinConsent(true);
                    enablePersonalizedAds();
                    break;
                // NONE withdraws AppLovin consent and disables processing; the personalized-ads
                // flags are left as they were.
                case NONE:
                    setAppLovinConsent(false);
                    disableDataProcessing();
                    break;
            }
        }
    }

    /**
     * Call once after getInstance(); consentRequired stays true until the check calls back.
     */
    public void setup() {
        checkConsentRequirement();
    }

    /**
     * Only reports the choice and does not change the consent. The callback receives the chosen
     * status, plus true together with NONE when the purchase option was picked.
     */
    public void showAdOptionsDialog(Callback2<ConsentStatus, Boolean> callback) {
        new AlertDialog.Builder()
                .setCloseable(true)
                .setMessage(getPrivacyProperty(PrivacyProperty.ADS_MESSAGE))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_PERSONALIZED_ADS), DialogButtonStyle.Default, (alertDialog, button) -> {
                    if (callback != null) callback.invoke(ConsentStatus.PERSONALIZED_ADS, false);
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_NON_PERSONALIZED_ADS), DialogButtonStyle.Default, (alertDialog, button) -> {
                    if (callback != null) callback.invoke(ConsentStatus.NON_PERSONALIZED_ADS, false);
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.ADS_PURCHASE), DialogButtonStyle.Default, (alertDialog, button) -> {
                    if (callback != null) callback.invoke(ConsentStatus.NONE, true);
                }))
                .build()
                .show();
    }

    /**
     * The ad-mode buttons appear only when isShowAdOptions is true. The no-data-processing button
     * always appears and leads to a confirmation dialog.
     */
    public void showConsentChangeDialog(boolean isShowAdOptions) {
        AlertDialog.Builder builder = new AlertDialog.Builder()
                .setCloseable(true)
                .setMessage(getPrivacyProperty(PrivacyProperty.CHANGE_MESSAGE));

        if (isShowAdOptions) {
            builder.addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_PERSONALIZED_ADS), DialogButtonStyle.Default, (alertDialog, button) -> {
                setConsentStatus(ConsentStatus.PERSONALIZED_ADS);
            }))
            .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_NON_PERSONALIZED_ADS), DialogButtonStyle.Default, (alertDialog, button) -> {
                setConsentStatus(ConsentStatus.NON_PERSONALIZED_ADS);
            }));
        }

        builder.addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.CHANGE_NO_DATA_PROCESSING), DialogButtonStyle.Default, (alertDialog, button) -> {
            showConfirmDeleteDataDialog();
        })).build().show();
    }

    /**
     * Opens the link stored in the currently loaded privacy bundle.
     */
    public void showPrivacyPolicy() {
        Gdx.net.openURI(getPrivacyProperty(PrivacyProperty.PRIVACY_POLICY_LINK));
    }

    /**
     * First step of a privacy request: confirming leads to the identifier question, and declining
     * just closes the dialog.
     */
    public void showPrivacyRequestDialog() {
        new AlertDialog.Builder()
                .setMessage(getPrivacyProperty(PrivacyProperty.REQUEST_MESSAGE))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_CONFIRM), DialogButtonStyle.Default, (alertDialog, button) -> {
                    askForPrivacyRequestIdentifiers();
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.REQUEST_DECLINE), DialogButtonStyle.Cancel, (alertDialog, button) -> {
                }))
                .build()
                .show();
    }

    /**
     * Entry dialog that links to the policy, the consent-change dialog and the privacy-request
     * dialog. isShowAdOptions is passed on unchanged to the consent-change dialog.
     */
    public void showPrivacySettingsDialog(boolean isShowAdOptions) {
        new AlertDialog.Builder()
                .setCloseable(true)
                .setTitle(getPrivacyProperty(PrivacyProperty.SETTINGS_TITLE))
                .setMessage(getPrivacyProperty(PrivacyProperty.SETTINGS_MESSAGE))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_READ_POLICY), DialogButtonStyle.Default, (alertDialog, button) -> {
                    showPrivacyPolicy();
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_CHANGE_CONSENT), DialogButtonStyle.Default, (alertDialog, button) -> {
                    showConsentChangeDialog(isShowAdOptions);
                }))
                .addButton(new DialogButton(getPrivacyProperty(PrivacyProperty.SETTINGS_PRIVACY_REQUESTS), DialogButtonStyle.Default, (alertDialog, button) -> {
                    showPrivacyRequestDialog();
                }))
                .build()
                .show();
    }

    public void showTermsOfService() {
        Gdx.net.openURI(getPrivacyProperty(PrivacyProperty.TERMS_OF_SERVICE_LINK));
    }

}
