/*
 * Wraps a libGDX Preferences store so every key and value is saved as a Coder-encrypted string,
 * with a second "<name>.backup" store as a fallback copy. Each read and write passes through
 * getEncodedKey. That method can prefix the key with the account id, then encrypts it and caches
 * the result. Values become text through String.valueOf or libGDX JSON before they are encrypted.
 * Writes only update the in-memory store and set the changes flag. flush posts doFlush, which
 * copies the data to the backup and then writes the main store. All access to the store is
 * synchronized on the preferences object.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.GdxReflectiveHelper;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.HashMap;
import java.util.Map;

public class SecurePreferences {
    /**
     * Maps a plain key, prefix included, to its encrypted form, so repeated lookups skip the
     * cipher. Every caller holds the preferences lock, which also guards this map.
     */
    private final ObjectMap<String, String> cachedKeys = new ObjectMap<>();
    /**
     * Set by every put, remove and clear; read and reset by flush. transfer does not set it,
     * because it flushes directly.
     */
    private boolean changes = false;
    private final Preferences preferences;
    private final Preferences preferencesBackup;
    private final Coder coder;
    private final Json json;
    /**
     * Account prefix for keyed calls; it is itself stored without a prefix, so the constructor can
     * read it back before any prefix is known.
     */
    private String accountId;

    /**
     * When the main store is empty and the backup has entries, every backup entry is copied in and
     * flushed at once. Errors during this restore are printed and ignored. The Coder key lives in
     * the main store too, so makeBackup copies it and a restore brings it back.
     */
    public SecurePreferences(String name) {
        preferences = GdxReflectiveHelper.getPreferences(name);
        preferencesBackup = GdxReflectiveHelper.getPreferences(name + ".backup");
        if (preferences != null) {
            try {
                if (preferences.get().size() == 0) {
                    if (preferencesBackup != null && preferencesBackup.get().size() > 0) {
                        preferences.put(preferencesBackup.get()).flush();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        coder = new Coder();
        coder.setKeyStorePreferences(preferences);
        json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        // Must run after coder and json exist. The read passes account=false, because the account
        // id is stored without a prefix.
        accountId = getString("accountId", null, false);
    }

    /**
     * Clears and flushes both stores at once rather than waiting for flush. This also removes the
     * saved Coder key entry.
     */
    public void clear() {
        synchronized (preferences) {
            changes = true;
            preferencesBackup.clear();
            preferences.clear();
            preferencesBackup.flush();
            preferences.flush();
        }
    }

    public boolean contains(String key) {
        return contains(key, true);
    }

    public boolean contains(String key, boolean account) {
        synchronized (preferences) {
            return preferences.contains(getEncodedKey(key, account));
        }
    }

    /**
     * The flag is reset as soon as the flush is posted, before doFlush runs, so writes made in
     * between mark it again.
     */
    public void flush() {
        if (changes) {
            ThreadUtils.postRunnable(this::doFlush);
            changes = false;
        }
    }

    public <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, true);
    }

    /**
     * Chooses a typed getter by comparing the exact class. Missing keys give false, 0 or an empty
     * string for those types, and null for Array, OrderedMap and other classes. Array and
     * OrderedMap read as String elements; every other class is read from JSON.
     */
    public <T> T get(String key, Class<T> clazz, boolean account) {
        if (clazz == Boolean.class) {
            return (T) getBoolean(key, false, account);
        } else if (clazz == Integer.class) {
            return (T) getInteger(key, 0, account);
        } else if (clazz == Long.class) {
            return (T) getLong(key, 0L, account);
        } else if (clazz == Float.class) {
            return (T) getFloat(key, 0f, account);
        } else if (clazz == Double.class) {
            return (T) getDouble(key, 0.0d, account);
        } else if (clazz == String.class) {
            return (T) getString(key, "", account);
        } else if (clazz == Array.class) {
            return (T) getArray(key, String.class, account);
        } else if (clazz == OrderedMap.class) {
            return (T) getMap(key, String.class, String.class, account);
        }
        return getObject(key, clazz, account);
    }

    public <T> Array<T> getArray(String key, Class<T> clazz) {
        return getArray(key, clazz, true);
    }

    /**
     * Returns null when the key is absent. The decrypted text is parsed as JSON by libGDX Json
     * into an Array.
     */
    public <T> Array<T> getArray(String key, Class<T> clazz, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return null;
            return json.fromJson(Array.class, coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Boolean getBoolean(String key) {
        return getBoolean(key, false, true);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, true);
    }

    /**
     * A value that fails to decrypt comes back as an empty string, and Boolean.valueOf turns that
     * into false.
     */
    public Boolean getBoolean(String key, boolean defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            return Boolean.valueOf(coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Double getDouble(String key) {
        return getDouble(key, 0d, true);
    }

    public Double getDouble(String key, double defaultValue) {
        return getDouble(key, defaultValue, true);
    }

    public Double getDouble(String key, double defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            // Parses the decrypted text, so a value that fails to decrypt (an empty string) throws
            // NumberFormatException; the same holds for the other numeric getters.
            return Double.valueOf(coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Float getFloat(String key) {
        return getFloat(key, 0f, true);
    }

    public Float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, true);
    }

    public Float getFloat(String key, float defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            return Float.valueOf(coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Integer getInteger(String key) {
        return getInteger(key, 0, true);
    }

    public Integer getInteger(String key, int defaultValue) {
        return getInteger(key, defaultValue, true);
    }

    public Integer getInteger(String key, int defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            return Integer.valueOf(coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Long getLong(String key) {
        return getLong(key, 0L, true);
    }

    public Long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, true);
    }

    public Long getLong(String key, long defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            return Long.valueOf(coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public <K, V> OrderedMap<K, V> getMap(String key, Class<K> keyClazz, Class<V> valClazz) {
        return getMap(key, keyClazz, valClazz, true);
    }

    /**
     * Returns null when absent; the JSON is always read as an OrderedMap, whatever map type was
     * written.
     */
    public <K, V> OrderedMap<K, V> getMap(String key, Class<K> keyClazz, Class<V> valClazz, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return null;
            return json.fromJson(OrderedMap.class, coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return getObject(key, clazz, true);
    }

    /**
     * Returns null when the key is absent; otherwise the decrypted JSON is parsed into clazz.
     */
    public <T> T getObject(String key, Class<T> clazz, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return null;
            return json.fromJson(clazz, coder.decodeString(preferences.getString(encodedKey)));
        }
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public String getString(String key) {
        return getString(key, null, true);
    }

    public String getString(String key, String defaultValue) {
        return getString(key, defaultValue, true);
    }

    /**
     * Returns defaultValue only when the encrypted key is absent; a stored value that fails to
     * decrypt returns an empty string instead.
     */
    public String getString(String key, String defaultValue, boolean account) {
        synchronized (preferences) {
            String encodedKey = getEncodedKey(key, account);
            if (!preferences.contains(encodedKey)) return defaultValue;
            return coder.decodeString(preferences.getString(encodedKey));
        }
    }

    /**
     * Skips the Coder key entry because it is stored as plain text. Every other key and value is
     * decrypted for logging, account prefixes included.
     */
    public void printAll() {
        synchronized (preferences) {
            Map<String, ?> all = preferences.get();
            for (Map.Entry<String, ?> ent : all.entrySet()) {
                if (!ent.getKey().equals(Coder.KEY_NAME)) {
                    Debug.log(coder.decodeString(ent.getKey()) + " : " + coder.decodeString(String.valueOf(ent.getValue())));
                }
            }
        }
    }

    public <T> void put(String key, T value) {
        put(key, value, true);
    }

    /**
     * Dispatches on the runtime type of value; null matches no instanceof test and so goes to
     * putObject.
     */
    public <T> void put(String key, T value, boolean account) {
        if (value instanceof Boolean) {
            putBoolean(key, (boolean) value, account);
        } else if (value instanceof Integer) {
            putInteger(key, (int) value, account);
        } else if (value instanceof Long) {
            putLong(key, (long) value, account);
        } else if (value instanceof Float) {
            putFloat(key, (float) value, account);
        } else if (value instanceof Double) {
            putDouble(key, (double) value, account);
        } else if (value instanceof String) {
            putString(key, (String) value, account);
        } else if (value instanceof Array) {
            putArray(key, (Array) value, account);
        } else if (value instanceof OrderedMap) {
            putMap(key, (OrderedMap) value, account);
        } else {
            putObject(key, value, account);
        }
    }

    public <T> void putArray(String key, Array<T> array) {
        putArray(key, array, true);
    }

    /**
     * Serialized with the Json instance, which uses plain JSON output, then encrypted.
     */
    public <T> void putArray(String key, Array<T> array, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            String json = this.json.toJson(array);
            preferences.putString(encodedKey, coder.encodeString(json));
        }
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(key, value, true);
    }

    /**
     * Stores the String.valueOf text, e.g. true becomes "true"; putDouble, putFloat, putInteger
     * and putLong do the same, e.g. 1.5f becomes "1.5".
     */
    public void putBoolean(String key, boolean value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(String.valueOf(value)));
        }
    }

    public void putDouble(String key, double value) {
        putDouble(key, value, true);
    }

    public void putDouble(String key, double value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(String.valueOf(value)));
        }
    }

    public void putFloat(String key, float value) {
        putFloat(key, value, true);
    }

    public void putFloat(String key, float value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(String.valueOf(value)));
        }
    }

    public void putInteger(String key, int value) {
        putInteger(key, value, true);
    }

    public void putInteger(String key, int value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(String.valueOf(value)));
        }
    }

    public void putLong(String key, long value) {
        putLong(key, value, true);
    }

    public void putLong(String key, long value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(String.valueOf(value)));
        }
    }

    public <K, V> void putMap(String key, ObjectMap<K, V> map) {
        putMap(key, map, true);
    }

    /**
     * Accepts any ObjectMap, but getMap always reads it back as an OrderedMap.
     */
    public <K, V> void putMap(String key, ObjectMap<K, V> map, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            String json = this.json.toJson(map);
            preferences.putString(encodedKey, coder.encodeString(json));
        }
    }

    public <T> void putObject(String key, T obj) {
        putObject(key, obj, true);
    }

    public <T> void putObject(String key, T obj, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            String json = this.json.toJson(obj);
            preferences.putString(encodedKey, coder.encodeString(json));
        }
    }

    public void putString(String key, String value) {
        putString(key, value, true);
    }

    public void putString(String key, String value, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.putString(encodedKey, coder.encodeString(value));
        }
    }

    public void remove(String key) {
        remove(key, true);
    }

    public void remove(String key, boolean account) {
        synchronized (preferences) {
            changes = true;
            String encodedKey = getEncodedKey(key, account);
            preferences.remove(encodedKey);
        }
    }

    /**
     * Persists the id without a prefix so the next constructor picks it up. Keyed calls after this
     * use the new prefix, but data already stored under the old prefix stays there unless transfer
     * moves it.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
        putString("accountId", accountId, false);
    }

    /**
     * Moves every entry from one account prefix to another by decrypting each stored key. Example:
     * with oldAccount "u1" and newAccount "u2", begin is "u1_" and length is 3, so "u1_score"
     * gives "score", which is then re-encrypted as "u2_score". Values carry no prefix, so they are
     * moved without change. The new entries are put all at once, then flushed straight away,
     * without a backup.
     */
    public <T> void transfer(String oldAccount, String newAccount) {
        synchronized (preferences) {
            Map<String, ?> all = preferences.get();
            Map<String, Object> accountPrefs = new HashMap<>();
            String begin = oldAccount + "_";
            int length = begin.length();
            for (Map.Entry<String, ?> ent : all.entrySet()) {
                if (!ent.getKey().equals(Coder.KEY_NAME)) {
                    String fullKey = coder.decodeString(ent.getKey());
                    if (fullKey.startsWith(begin)) {
                        // startsWith already holds, so this index is 0.
                        int startIndex = fullKey.indexOf(begin);
                        String decodedKey = fullKey.substring(startIndex + length);
                        String reencodedKey = coder.encodeString(newAccount + "_" + decodedKey);
                        accountPrefs.put(reencodedKey, ent.getValue());
                        preferences.remove(ent.getKey());
                    }
                }
            }
            preferences.put(accountPrefs);
            preferences.flush();
        }
    }

    /**
     * Runs on the thread ThreadUtils posts to. It holds the lock so no write lands between the
     * backup copy and the flush.
     */
    private void doFlush() {
        synchronized (preferences) {
            makeBackup();
            preferences.flush();
        }
    }

    /**
     * Example: with accountId "42", key "coins" and account true, "42_coins" is encrypted. With
     * account false, or when no account id is set, "coins" is encrypted alone. Only the first
     * encryption of each plain key is kept and reused.
     */
    private String getEncodedKey(String key, boolean account) {
        if (account && accountId != null) {
            key = accountId + "_" + key;
        }
        final String encodedKey;
        if (cachedKeys.containsKey(key)) {
            encodedKey = cachedKeys.get(key);
        } else {
            encodedKey = coder.encodeString(key);
            cachedKeys.put(key, encodedKey);
        }
        return encodedKey;
    }

    /**
     * Copies the main store into the backup only if the main store has shrunk by at most two
     * entries. Example: a backup with 10 entries is refreshed when the main store has 8 or more,
     * and left as it is at 7.
     */
    private void makeBackup() {
        Map<String, ?> cloneAll = preferences.get();
        Map<String, ?> cloneAllB = preferencesBackup.get();
        int bSize = cloneAllB.size();
        if (cloneAll.size() >= bSize - 2) {
            preferencesBackup.put(cloneAll);
            preferencesBackup.flush();
        }
    }
}
