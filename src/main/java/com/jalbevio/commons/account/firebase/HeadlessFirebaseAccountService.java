/*
 * Offline implementation that performs no network sign-in: login and registration always succeed
 * at once, set an in-memory authenticated flag and return user data holding only the token read at
 * construction and, for registration, a user id. The token stays null when the app is not a
 * desktop app, when the resource is missing or when no matching line exists.
 */
package com.jalbevio.commons.account.firebase;

import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.util.StringUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.robovm.pods.Callback1;

/**
 * Desktop service that reads an auth token from a "firebase.config" resource on the classpath
 */
public class HeadlessFirebaseAccountService implements FirebaseAccountService {
    private String authToken;

    private boolean authenticated;

    public HeadlessFirebaseAccountService() {
        // Each line is split on '='; only a line with exactly two parts and the key authToken is
        // used, and the first match ends the scan, so a value that contains '=' or is empty is
        // skipped.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            URL firebaseConfig = HeadlessFirebaseAccountService.class.getClassLoader().getResource("firebase.config");
            if (firebaseConfig != null) {
                try (InputStream input = FirebasePerfUrlConnection.openStream(firebaseConfig)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("=");
                        if (parts.length == 2 && parts[0].equals("authToken")) {
                            authToken = parts[1];
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses the user id already stored in AuthenticationData, so repeated registrations keep the
     * same uid; otherwise returns 16 random characters drawn from the given alphabet.
     */
    private String createUID() {
        String userID = AuthenticationData.getInstance().getUserId();
        if(userID == null) {
            return StringUtils.generateRandomString("1234567890abcdefABCDEF", 16);
        } else {
            return userID;
        }
    }

    private FirebaseUserData getUserData(boolean includeUid) {
        FirebaseUserData userData = new FirebaseUserData();
        userData.uid = includeUid ? createUID() : null;
        userData.token = authToken;
        return userData;
    }

    @Override
    public void fetchInstanceId(Callback1<String> callback) {
        if (callback != null) {
            callback.invoke(null);
        }
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void loginWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> errorCallback) {
        // The email and password are ignored and errorCallback is never called; the returned data
        // has no uid.
        authenticated = true;
        callback.invoke(getUserData(false));
    }

    @Override
    public void logout() {
        authenticated = false;
    }

    @Override
    public void registerWithEmailAndPassword(String email, String password, Callback1<FirebaseUserData> callback, Callback1<Throwable> errorCallback) {
        authenticated = true;
        callback.invoke(getUserData(true));
    }
}
