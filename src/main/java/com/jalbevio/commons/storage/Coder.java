package com.jalbevio.commons.storage;

import com.jalbevio.commons.util.StringUtils;
import com.badlogic.gdx.q;
import com.badlogic.gdx.utils.c;
import com.googlecode.gwt.crypto.client.a;
import com.googlecode.gwt.crypto.client.b;

import java.util.Objects;

public class Coder {
    public static final String KEY_NAME = "c2tza3Nrc2tza3Nrc2s=";
    public static final byte[] DEFAULT_KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00 };
    private byte[] key;
    private q keyStorePreferences;

    public String decodeFile(com.badlogic.gdx.files.a fileHandle) {
        String orig = fileHandle.readString();
        return decodeString(orig, DEFAULT_KEY);
    }

    public String decodeString(String original) {
        return decodeString(original, getKey());
    }

    public String encodeFile(com.badlogic.gdx.files.a fileHandle) {
        String orig = fileHandle.readString();
        return encodeString(orig, DEFAULT_KEY);
    }

    public String encodeString(String original) {
        return encodeString(original, getKey());
    }

    public byte[] getKey() {
        Objects.requireNonNull(keyStorePreferences, "Key store preferences have not been set!");
        if (key == null) {
            String keyString = getKeyAsString();
            if (keyString == null || keyString.equals("")) {
                keyString = StringUtils.generateRandomString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 24);
                keyStorePreferences.putString(KEY_NAME, keyString);
                keyStorePreferences.flush();
            }
            key = keyString.getBytes();
        }
        return key;
    }

    public String getKeyAsString() {
        return keyStorePreferences.getString(KEY_NAME, null);
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setKeyStorePreferences(q keyStorePreferences) {
        this.keyStorePreferences = keyStorePreferences;
    }

    public String decodeString(String original, byte[] key) {
        return decodeTry(original, key, 0);
    }

    public String encodeString(String original, byte[] key) {
        return encodeTry(original, key, 0);
    }

    private String decodeTry(String original, byte[] key, int tryAmount) {
        if (original != null && !original.equals("")) {
            try {
                String encryptedString = c.c(original);
                a cipher = new b();
                cipher.c(key);
                String base64EncryptedString = cipher.a(encryptedString);
                String value = c.c(base64EncryptedString);
                final String finalValue = org.apache.commons.text.a.b(value);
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
            String escapedOriginal = org.apache.commons.text.a.a(original);

            String base64EncryptedString = String.valueOf(c.g(escapedOriginal));
            a cipher = new b();
            cipher.c(key);
            String encryptedString = cipher.b(base64EncryptedString);
            final String finalValue = String.valueOf(c.g(encryptedString));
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
