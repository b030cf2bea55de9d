package com.jalbevio.commons.account;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

/**
 * Credentials of the Firebase user of this device. They are persisted through Storage, whose
 * SecurePreferences encrypt every key and value, so the password is never stored in plain text.
 * Every setter stores at once; a null value means "not known yet".
 */
public class AuthenticationData extends Storage<AuthenticationData> {

    /**
     * Set only by getInstance, so every caller shares one record and sees each setter's change.
     */
    private static AuthenticationData instance;

    private String userId;
    private String email;
    private String password;
    /**
     * Each setter calls store on its own, so setting email, password and token in a row stores
     * three times.
     */
    private String userToken;
    private String username;

    private AuthenticationData() {
    }

    /**
     * Loaded lazily from StorageManager on first use and then cached.
     */
    public static AuthenticationData getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(AuthenticationData.class);
        }
        return instance;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setEmail(String email) {
        this.email = email;
        store();
    }

    public void setPassword(String password) {
        this.password = password;
        store();
    }

    public void setUserId(String userId) {
        this.userId = userId;
        store();
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
        store();
    }

    public void setUsername(String username) {
        this.username = username;
        store();
    }
}
