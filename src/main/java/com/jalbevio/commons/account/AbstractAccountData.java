/*
 * Base for the per-user account record, a stored singleton whose concrete class comes from
 * AppConfig. Most setters persist at once through store(). Server data is merged cautiously by
 * updateFromServer: the seed is taken only if positive, purchases only if larger, and provider ids
 * only while unset locally. AccountDataComparison annotations tell AccountManager how to decide
 * whether a numeric field changed when it builds a partial update. Each instance made by
 * getInstance registers with Localization, so language changes are saved into the record.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.CommonsData;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localizable;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;

import java.lang.reflect.Constructor;

@SuppressWarnings({"unused"})
public abstract class AbstractAccountData<T extends AbstractAccountData> extends Storage<T> implements Localizable {

    // Raw-typed, so it holds whatever account class AppConfig names; set once and never cleared
    // here.
    private static AbstractAccountData instance;

    protected final String platform = Gdx.app.getType().name();
    protected String login;
    // NOT_EQUAL: any differing value counts as a change when AccountManager compares snapshots.
    @AccountDataComparison(value = AccountDataComparison.ComparisonType.NOT_EQUAL)
    protected long createdAt;
    protected String appVersion = AppConfig.getInstance().getAppVersion();
    protected String country;
    protected Language language;
    protected String facebookId;
    protected String appleId;
    protected String notificationToken;
    protected boolean premium;
    // BIGGER: only an increase is reported, so a lower purchase count is never sent as a partial
    // update.
    @AccountDataComparison(value = AccountDataComparison.ComparisonType.BIGGER)
    protected int purchases;
    @AccountDataComparison(value = AccountDataComparison.ComparisonType.NOT_EQUAL)
    protected int randomSeed;


    protected AbstractAccountData() {}

    // init runs for both a loaded and a new instance, so appVersion and createdAt are overwritten
    // with current values each time the singleton is created.
    public static <T extends AbstractAccountData> T getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(AppConfig.getInstance().getAccountClass());
            if (instance == null) {
                instance = newAccountData();
            }
            instance.init();
        }
        return (T) instance;
    }

    // Public because AccountManager also uses it to make blank snapshot copies; these skip init
    // and are not registered with Localization.
    public static <T extends AbstractAccountData> T newAccountData() {
        T data = null;
        try {
            Constructor <? extends AbstractAccountData> constructor = AppConfig.getInstance().getAccountClass()
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            data = (T) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }

        if (data == null) {
            throw new IllegalStateException("AppConfig accountClass cannot be null!");
        }

        return data;
    }

    public void addPurchase() {
        purchases++;
        store();
    }

    public void generateRandomSeed() {
        // Keeps an existing seed; the drawn range 1..100000000 is positive, so a generated seed
        // also passes the remoteSeed > 0 check in updateFromServer.
        if (randomSeed <= 0) {
            setRandomSeed(MathUtils.random(1, 100000000));
        }
    }

    public String getLogin() {
        return login;
    }

    public String getProviderId(AccountProvider provider) {
        switch (provider) {
            case Facebook:
                return facebookId;
            case Apple:
                return appleId;
            default:
                throw new IllegalArgumentException("Provider " + provider + " unknown!");

        }
    }

    public int getPurchases() {
        return purchases;
    }

    public int getRandomSeed() {

        return randomSeed;
    }

    protected void init() {
        appVersion = AppConfig.getInstance().getAppVersion();
        // createdAt is replaced by the install time, whatever a stored copy held.
        createdAt = CommonsData.getInstance().getGameInstallTime();
        Localization.getInstance().registerLocalizable(this);
    }

    public boolean isPremium() {
        return premium;
    }

    // Returns a separate copy, not the singleton, with language set from the current Localization
    // language.
    public T newDataForRegistration() {
        T accountData = newAccountData();
        accountData.update(this);
        accountData.language = Localization.getInstance().getLanguage();
        return accountData;
    }

    // Called by Localization after registerLocalizable; country is read from Localization rather
    // than passed in.
    @Override
    public void onLanguageChanged(Language language) {
        this.language = language;
        this.country = Localization.getInstance().getCountryCode();
        store();
    }

    public void setLogin(String login) {
        this.login = login;
        store();
    }

    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
        store();
    }

    public void setPremium() {
        this.premium = true;
        store();
    }

    public void setProviderId(AccountProvider provider, String providerId) {
        switch (provider) {
            case Facebook:
                facebookId = providerId;
                break;
            case Apple:
                appleId = providerId;
                break;
            default:
                throw new IllegalArgumentException("Provider " + provider + " unknown!");
        }

        store();
    }

    public void setRandomSeed(int seed) {
        randomSeed = seed;
        store();
    }

    // A null remote login keeps the local one; the rest is merged by updateFromServer.
    public void updateFromRegistration(T remoteData) {
        String remoteLogin = remoteData.login;
        if (remoteLogin != null) {
            login = remoteLogin;
        }

        updateFromServer(remoteData);
    }

    // Example: local purchases 3 and remote 5 gives 5, but remote 2 keeps 3; a remote seed of 0
    // keeps the local seed.
    public void updateFromServer(T remoteData) {
        int remoteSeed = remoteData.randomSeed;
        if (remoteSeed > 0) {
            randomSeed = remoteSeed;
        }

        int remotePurchases = remoteData.purchases;
        if (remotePurchases > purchases) {
            purchases = remotePurchases;
        }

        // A provider id already set locally is kept even when the remote one differs.
        if (facebookId == null) {
            String remoteFacebookId = remoteData.facebookId;
            if (remoteFacebookId != null) {
                facebookId = remoteFacebookId;
            }
        }

        if (appleId == null) {
            String remoteAppleId = remoteData.appleId;
            if (remoteAppleId != null) {
                appleId = remoteAppleId;
            }
        }

        // Stores even when nothing was taken from the remote data.
        store();
    }
}
