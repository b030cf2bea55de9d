/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-gamingservices), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends a game request at once, without showing a dialog: to the content's recipients, or to
 * nobody when none are named (the test user has no friends to pick). It needs a signed-in user.
 */
public class GameRequestDialog {
    private static int requestCount;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public boolean canShow(GameRequestContent content) {
        return content != null;
    }

    public void show(GameRequestContent content) {
        if (callback == null) {
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            callback.onError(new FacebookException("A game request needs a signed-in user."));
            return;
        }
        String requestId;
        synchronized (GameRequestDialog.class) {
            // Request ids here are a process-wide count from 1, not ids issued by Facebook.
            requestId = String.valueOf(++requestCount);
        }
        List<String> recipients = content.getRecipients() != null ? content.getRecipients() : Collections.emptyList();
        callback.onSuccess(new Result(requestId, recipients));
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        private Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(new ArrayList<>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
