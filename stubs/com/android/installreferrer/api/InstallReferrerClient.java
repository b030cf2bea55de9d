/*
 * Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer),
 * whose Play Store service cannot be reached here; this is not Google's code.
 */
package com.android.installreferrer.api;

import android.content.Context;

/**
 * A client for the store's install referrer service. It connects at once (OK). This install came
 * from no store link, so the referrer it answers is empty. getInstallReferrer() before a connection
 * throws, as the real client does.
 */
public class InstallReferrerClient {
    private boolean connected;

    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = true;
        // Answers before startConnection returns; the real client usually answers later, once the
        // store's service binds.
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public void endConnection() {
        connected = false;
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        return new ReferrerDetails("");
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient();
        }
    }
}
