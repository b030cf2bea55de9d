/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook;

import android.os.Bundle;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Graph API request. The Graph API cannot be reached here, so a request made with a valid token
 * answers empty data ({"data":[]}); one made without a token, or with an expired one, answers an
 * error. The answer comes at once, on the caller's thread.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        GraphResponse response = respond();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse respond() {
        if (accessToken == null) {
            return new GraphResponse(null, null, new FacebookRequestError(FacebookRequestError.Category.OTHER,
                    "An active access token must be used to query information about the current user.", null, null));
        }
        if (accessToken.isExpired()) {
            return new GraphResponse(null, null, new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE,
                    "Error validating access token: Session has expired.", null, null));
        }
        return new GraphResponse(new JSONObject(Collections.singletonMap("data", new JSONArray())), null, null);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
