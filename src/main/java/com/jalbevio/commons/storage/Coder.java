/*
 * Encrypts and decrypts text in three layers: Java escaping, then Base64, then Triple DES, then
 * Base64 again. The file methods use the fixed DEFAULT_KEY. The one-argument string methods use a
 * per-install key that getKey reads from, or creates in, a Preferences store and then caches. That
 * store must be set through setKeyStorePreferences before any one-argument string method runs. On
 * any exception, encoding or decoding is tried 21 times in all, and only then is an empty string
 * returned.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.util.StringUtils;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.googlecode.gwt.crypto.client.AbstractStreamCipher;
import com.googlecode.gwt.crypto.client.TripleDesCipher;

import java.util.Objects;

public class Coder {
    /**
     * Preference key under which getKey saves the generated key string; SecurePreferences skips
     * this entry when it walks all stored entries.
     */
    public static final String KEY_NAME = "c2tza3Nrc2tza3Nrc2s=";
    /**
     * Key used only by decodeFile and encodeFile, so those results don't depend on the per-install
     * key.
     */
    public static final byte[] DEFAULT_KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00 };
    /**
     * Cached key; null until getKey or setKey fills it.
     */
    private byte[] key;
    private Preferences keyStorePreferences;

    public String decodeFile(com.badlogic.gdx.files.FileHandle fileHandle) {
        String orig = fileHandle.readString();
        return decodeString(orig, DEFAULT_KEY);
    }

    public String decodeString(String original) {
        return decodeString(original, getKey());
    }

    public String encodeFile(com.badlogic.gdx.files.FileHandle fileHandle) {
        String orig = fileHandle.readString();
        return encodeString(orig, DEFAULT_KEY);
    }

    public String encodeString(String original) {
        return encodeString(original, getKey());
    }

    /**
     * The null check on the store comes first, so this throws even when a key was already given
     * through setKey. A new 24-character key is saved and flushed before it is cached, so later
     * Coder instances on the same store read the same key.
     */
    public byte[] getKey() {
        Objects.requireNonNull(keyStorePreferences, "Key store preferences have not been set!");
        if (key == null) {
            String keyString = getKeyAsString();
            if (keyString == null || keyString.equals("")) {
                keyString = StringUtils.generateRandomString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 24);
                keyStorePreferences.putString(KEY_NAME, keyString);
                keyStorePreferences.flush();
            }
            // The alphabet is ASCII only, so the 24 characters give 24 bytes.
            key = keyString.getBytes();
        }
        return key;
    }

    public String getKeyAsString() {
        return keyStorePreferences.getString(KEY_NAME, null);
    }

    /**
     * Replaces the cached key in memory only; nothing is written to the key store.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setKeyStorePreferences(Preferences keyStorePreferences) {
        this.keyStorePreferences = keyStorePreferences;
    }

    public String decodeString(String original, byte[] key) {
        return decodeTry(original, key, 0);
    }

    public String encodeString(String original, byte[] key) {
        return encodeTry(original, key, 0);
    }

    /**
     * Reverses encodeTry step by step: Base64-decode, decrypt, Base64-decode again, then unescape.
     * Null or empty input returns null without decryption. Each failure raises tryAmount; the call
     * made at 20 that fails again gives up, which makes 21 attempts.
     */
    private String decodeTry(String original, byte[] key, int tryAmount) {
        if (original != null && !original.equals("")) {
            try {
                String encryptedString = Base64Coder.decodeString(original);
                AbstractStreamCipher cipher = new TripleDesCipher();
                cipher.setKey(key);
                String base64EncryptedString = cipher.decrypt(encryptedString);
                String value = Base64Coder.decodeString(base64EncryptedString);
                final String finalValue = org.apache.commons.text.StringEscapeUtils.unescapeJava(value);
                return finalValue;
            } catch (Exception e) {
                tryAmount++;
                if (tryAmount > 20) {
                    e.printStackTrace();
                    return "";
                } else {
                    return decodeTry(original, key, tryAmount);
                }
            }
        } else {
            return null;
        }
    }

    private String encodeTry(String original, byte[] key, int tryAmount) {
        try {
            String escapedOriginal = org.apache.commons.text.StringEscapeUtils.escapeJava(original);

            String base64EncryptedString = String.valueOf(Base64Coder.encodeString(escapedOriginal));
            AbstractStreamCipher cipher = new TripleDesCipher();
            cipher.setKey(key);
            String encryptedString = cipher.encrypt(base64EncryptedString);
            final String finalValue = String.valueOf(Base64Coder.encodeString(encryptedString));
            return finalValue;
        } catch (Exception e) {
            tryAmount++;
            if (tryAmount > 20) {
                e.printStackTrace();
                return "";
            } else {
                return encodeTry(original, key, tryAmount);
            }
        }
    }
}
