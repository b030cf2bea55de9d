/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A Graph API request. The Graph API cannot be reached here, so a request made with a valid token
 * answers the data a test put at its path, or else empty data ({"data":[]}); one made without a
 * token, or with an expired one, answers an error. The answer comes at once, on the caller's thread.
 */
public class GraphRequest {
    /** The Graph API's data by path, as tests put it there. */
    private static final Map<String, JSONObject> graphData = new HashMap<>();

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

    /**
     * For tests only: a request for this path answers this data (null: empty data again), as the
     * Graph API would hold it for the signed-in user. The app's code never calls it.
     */
    public static void putGraphDataForTest(String graphPath, JSONObject data) {
        synchronized (graphData) {
            graphData.put(graphPath, data);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Returns nothing, unlike the real executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        GraphResponse response = respond();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    /**
     * Parameters and method never change the answer, and POST or DELETE alter no data.
     */
    private GraphResponse respond() {
        if (accessToken == null) {
            return new GraphResponse(null, null, new FacebookRequestError(FacebookRequestError.Category.OTHER,
                    "An active access token must be used to query information about the current user.", null, null));
        }
        if (accessToken.isExpired()) {
            return new GraphResponse(null, null, new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE,
                    "Error validating access token: Session has expired.", null, null));
        }
        JSONObject data;
        synchronized (graphData) {
            data = graphData.get(graphPath);
        }
        return new GraphResponse(data != null ? data : new JSONObject(Collections.singletonMap("data", new JSONArray())), null, null);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
