/*
 * Syncs the local account data singleton with a remote backend. getInstance builds the
 * Firestore-backed subclass, collects the account class's instance fields by reflection and
 * restores the last synced snapshot and load time. loadData and saveData need privacy consent, no
 * authentication in progress, and, unless forced, a Facebook or Apple login and an elapsed
 * ServerConfig interval (skipped in debug mode). saveData compares current data with the snapshot
 * lastStoredData, sends only changed fields when it can and falls back to a full save; each
 * successful write replaces and persists the snapshot. pause saves and resume loads.
 */
package com.jalbevio.commons.account;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.account.firebase.firestore.FirebaseFirestoreAccountManager;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.storage.SecurePreferences;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.Debug;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robovm.pods.Callback1;
import org.robovm.pods.Util;

public abstract class AccountManager extends Manager {

    public static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Secure-preferences key for the array of linked providers.
     */
    private static final String LINKED_PROVIDERS_KEY = "linkedProviders";
    private static final String LAST_STORED_DATA_KEY = "lastStoredData";
    private static final String LAST_RELOAD_TIME_KEY = "lastReloadTime";


    private static AccountManager instance;

    /**
     * Volatile and set by subclasses; load and save return early while it is true.
     */
    protected volatile boolean authenticating;

    /**
     * Filled once in getInstance: the concrete account class's own fields first, then those of its
     * direct superclass.
     */
    private final List<Field> accountClassFields = new ArrayList<>();
    /**
     * Names that allow partial updates; while empty, compareData returns null and every save sends
     * the full data.
     */
    private List<String> syncFields = Collections.emptyList();

    /**
     * Copy of the account data as last written to the backend; it is the base for the diff and is
     * persisted under LAST_STORED_DATA_KEY.
     */
    protected AbstractAccountData lastStoredData;
    /**
     * Not persisted, so after a restart it is 0 and the first non-forced save passes its interval
     * check.
     */
    protected long lastStoreTime;
    protected long lastLoadTime;

    private void addFields(Field[] fields) {
        for (Field field : fields) {
            field.setAccessible(true);
            int fieldModifiers = field.getModifiers();
            // Static and transient fields are skipped, so they never appear in a diff.
            if (Modifier.isTransient(fieldModifiers) || Modifier.isStatic(fieldModifiers)) {
                continue;
            }
            field.setAccessible(true);
            accountClassFields.add(field);
        }
    }

    /**
     * Returns the changed fields by name with their new values. A field counts as changed when
     * exactly one side is null or the values differ by its comparison rule.
     * Null when no account field is a sync field, so no partial update is made.
     */
    private Map<String, Object> compareData(AbstractAccountData oldData, AbstractAccountData newData)
            throws IllegalAccessException {
        Map<String, Object> diff = new HashMap<>();
        boolean omitUpdate = true;
        for (Field accountClassField : accountClassFields) {
            String fieldName = accountClassField.getName();
            if (syncFields.contains(fieldName)) {
                omitUpdate = false;
            }

            Object oldValue, newValue;

            oldValue = accountClassField.get(oldData);
            newValue = accountClassField.get(newData);

            // The type comes from whichever value is non-null; when both are null fieldClass stays
            // null and the field counts as unchanged.
            Class fieldClass = null;
            if (oldValue != null) {
                fieldClass = oldValue.getClass();
            } else if (newValue != null) {
                fieldClass = newValue.getClass();
            }

            boolean changed = false;

            if (fieldClass != null) {
                if (oldValue == null || newValue == null) {
                    changed = true;
                } else if (Number.class.isAssignableFrom(fieldClass)) {
                    double oldDoubleValue = ((Number) oldValue).doubleValue();
                    double newDoubleValue = ((Number) newValue).doubleValue();
                    AccountDataComparison comparison = accountClassField.getAnnotation(AccountDataComparison.class);
                    switch (comparison.value()) {
                        case SMALLER:
                            changed = newDoubleValue < oldDoubleValue;
                            break;
                        case BIGGER:
                            changed = newDoubleValue > oldDoubleValue;
                            break;
                        // NOT_EQUAL lands here and compares the boxed values for equality.
                        default:
                            changed = !Util.equals(oldValue, newValue);
                    }
                } else {
                    changed = !Util.equals(oldValue, newValue);
                }
            }

            // A field that became null is counted as changed but left out of the diff, so a
            // cleared value is not sent in a partial update.
            if (changed && newValue != null) {
                // Map keys are turned into strings, e.g. Integer key 1 becomes "1"; if two keys
                // give the same string, the later entry wins.
                if (Map.class.isAssignableFrom(fieldClass)) {
                    Map valueMap = (Map) newValue;
                    Map<String, Object> newMap = new HashMap<>();
                    for (Object objectEntry : valueMap.entrySet()) {
                        Map.Entry mapEntry = (Map.Entry) objectEntry;
                        Object keyObject = mapEntry.getKey();
                        Object valueObject = mapEntry.getValue();
                        String keyString = String.valueOf(keyObject);
                        newMap.put(keyString, valueObject);
                    }
                    newValue = newMap;
                }

                diff.put(fieldName, newValue);
            }
        }

        // A partial update is only sent if at least one account field is one of the sync fields.
        if (omitUpdate) {
            return null;
        }

        return diff;
    }

    /**
     * Only the concrete class and its direct superclass are scanned; fields declared further up
     * the hierarchy are not compared.
     */
    private void findAccountClassFieldTypes() {
        Class accountClass = AppConfig.getInstance().getAccountClass();

        Field[] fields = accountClass.getDeclaredFields();
        Field[] parentFields = accountClass.getSuperclass().getDeclaredFields();

        addFields(fields);
        addFields(parentFields);
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            if (AppConfig.getInstance().getFirebaseConfig() == null) {
                throw new RuntimeException("Need to setup firebase config in app-config.json!");
            }
            // Field collection happens before any save, because compareData relies on
            // accountClassFields.
            instance = new FirebaseFirestoreAccountManager();
            instance.findAccountClassFieldTypes();
            instance.loadLastData();
        }
        return instance;
    }

    /**
     * Errors are printed and ignored; a missing snapshot leaves lastStoredData null, so the next
     * save sends the full data.
     */
    private void loadLastData() {
        try {
            StorageManager storageManager = StorageManager.getInstance();
            lastStoredData = storageManager.get(LAST_STORED_DATA_KEY, AppConfig.getInstance().getAccountClass());
            lastLoadTime = storageManager.getPreferences().getLong(LAST_RELOAD_TIME_KEY);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void storeLastData() {
        try {
            StorageManager storageManager = StorageManager.getInstance();
            // The load time is always written; when there is no snapshot, the preferences are
            // flushed so the time is still persisted.
            storageManager.getPreferences().putLong(LAST_RELOAD_TIME_KEY, lastLoadTime);
            if (lastStoredData != null) {
                storageManager.store(LAST_STORED_DATA_KEY, lastStoredData, true);
            } else {
                storageManager.flush();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public abstract void authenticate();

    @Override
    public void dispose() {}

    public <T extends AbstractAccountData> T getAccountData() {
        return AbstractAccountData.getInstance();
    }

    public boolean isLinkedWithProvider(AccountProvider provider) {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        Array linkables = preferences.getArray(LINKED_PROVIDERS_KEY, AccountProvider.class);

        // False when no array has been stored yet.
        return linkables != null && linkables.contains(provider, true);
    }

    /**
     * Registration is judged only by AuthenticationData holding a user id.
     */
    public boolean isRegistered() {
        return AuthenticationData.getInstance().getUserId() != null;
    }

    protected abstract <T extends AbstractAccountData> void loadDataExecute(Callback1<T> callback,
                                                                            Callback1<Throwable> error);

    protected abstract <T extends AbstractAccountData> void saveDataExecute(T data, Runnable complete,
                                                                            Callback1<Throwable> error);

    protected abstract void updateDataExecute(Map<String, Object> diff, Runnable complete, Callback1<Throwable> error);

    public abstract void linkWithProvider(AccountProvider provider, String accessToken);

    public void loadData() {
        loadData(false);
    }

    @Override
    public void pause() {
        saveData();
    }

    @Override
    public void resume() {
        loadData();
    }

    public void saveData() {
        saveData(false);
    }

    public void setSyncFields(String... fieldNames) {
        if (fieldNames != null) {
            syncFields = Arrays.asList(fieldNames);
        } else {
            syncFields = Collections.emptyList();
        }
    }

    /**
     * Appends without a duplicate check, so linking one provider twice stores it twice;
     * isLinkedWithProvider gives the same answer either way.
     */
    protected void storeLinkedProvider(AccountProvider provider) {
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        Array linkables = preferences.getArray(LINKED_PROVIDERS_KEY, AccountProvider.class);
        if (linkables == null) {
            linkables = new Array();
        }

        linkables.add(provider);
        preferences.putArray(LINKED_PROVIDERS_KEY, linkables);

        preferences.flush();
    }

    public void loadData(boolean force) {
        if (!PrivacyManager.getInstance().hasConsent()) return;
        if (authenticating) return;
        if (!force) {
            if (!FacebookManager.getInstance().isLoggedIn() && !AppleAuthenticationManager.getInstance().isLoggedIn()) {
                return;
            }

            if (!Debug.isDebugMode()) {
                // Seconds to milliseconds, e.g. 3600 becomes 3,600,000; a negative interval turns
                // off unforced loads, while forced loads still run.
                double loadInterval = ServerConfig.getInstance().getDataReloadInterval() * 1000.0F;
                if (loadInterval < 0) {
                    return;
                }
                // Example: a load at time t allows the next unforced load only after t + 3,600,000
                // ms; with lastLoadTime 0 the first call loads.
                if (System.currentTimeMillis() > lastLoadTime + loadInterval) {
                    force = true;
                } else {
                    force = false;
                }
            } else {
                force = true;
            }
        }

        if (force) {
            loadDataExecute(data -> {
                Debug.log(TAG, "LOAD DATA: Success");
                // The load time moves only on success, and it is persisted before the remote data
                // is merged into the singleton.
                lastLoadTime = System.currentTimeMillis();
                storeLastData();
                getAccountData().updateFromServer(data);
            }, error -> Debug.err(TAG, "LOAD DATA: Failed: " + error));
        }
    }

    public void saveData(boolean force) {
        if (!PrivacyManager.getInstance().hasConsent()) return;
        if (authenticating) return;
        if (!force) {
            if (!FacebookManager.getInstance().isLoggedIn() && !AppleAuthenticationManager.getInstance().isLoggedIn()) {
                return;
            }

            if (!Debug.isDebugMode()) {
                // Example: the default 120 seconds becomes 120,000 ms between unforced saves.
                double storeInterval = ServerConfig.getInstance().getDataStoreInterval() * 1000.0F;
                if (storeInterval < 0) {
                    return;
                }
                if (System.currentTimeMillis() > lastStoreTime + storeInterval) {
                    force = true;
                } else {
                    force = false;
                }
            } else {
                force = true;
            }
        }

        if (force) {
            boolean updateData = true;
            if (lastStoredData != null) {
                try {
                    Map<String, Object> diff = compareData(lastStoredData, getAccountData());
                    // An empty diff means there is nothing to send, so no request is made; without
                    // a sync field (null) the full data is saved below.
                    if (diff != null && diff.size() > 0) {
                        updateData = false;
                        updateDataExecute(diff, () -> {
                            Debug.log(TAG, "UPDATE DATA: Success");
                            // On success a fresh copy of the current account data becomes the
                            // snapshot, and the store time is reset.
                            lastStoredData = AbstractAccountData.newAccountData();
                            lastStoreTime = System.currentTimeMillis();
                            if (lastStoredData != null) {
                                lastStoredData.update(getAccountData());
                                storeLastData();
                            }
                        }, error -> {
                            // A failed partial update is followed by one full save; if that fails
                            // too, it is only logged.
                            Debug.err(TAG, "UPDATE DATA: Failed! Retrying with SAVE DATA... " + error);
                            saveDataExecute(getAccountData(), () -> {
                                Debug.log(TAG, "SAVE DATA: Success");
                                lastStoredData = AbstractAccountData.newAccountData();
                                lastStoreTime = System.currentTimeMillis();
                                if (lastStoredData != null) {
                                    lastStoredData.update(getAccountData());
                                    storeLastData();
                                }
                            }, saveError -> Debug.err(TAG, "SAVE DATA: Failed: " + saveError));
                        });
                    } else if (diff != null) {
                        // Nothing changed, so no request is sent and lastStoreTime stays the same,
                        // which lets the next unforced save pass the interval check right away.
                        updateData = false;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Reached when there is no snapshot, no sync field or comparing failed: the full data is saved.
            if (updateData) {
                // Same success handling as the partial update: a fresh snapshot copy, a new store
                // time and a persisted snapshot.
                saveDataExecute(getAccountData(), () -> {
                    Debug.log(TAG, "SAVE DATA: Success");
                    lastStoredData = AbstractAccountData.newAccountData();
                    lastStoreTime = System.currentTimeMillis();
                    if (lastStoredData != null) {
                        lastStoredData.update(getAccountData());
                        storeLastData();
                    }
                }, error -> Debug.err(TAG, "SAVE DATA: Failed: " + error));
            }
        }
    }

}
