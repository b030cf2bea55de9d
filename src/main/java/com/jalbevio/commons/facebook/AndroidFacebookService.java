package com.jalbevio.commons.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.utils.q0;
import com.badlogic.gdx.utils.t;
import com.badlogic.gdx.utils.u;
import com.badlogic.gdx.utils.v;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.g0;
import com.facebook.h;
import com.facebook.h0;
import com.facebook.i0;
import com.facebook.j;
import com.facebook.l;
import com.facebook.login.w;
import com.facebook.login.x;
import com.facebook.n0;
import com.facebook.o;
import com.facebook.share.model.GameRequestContent;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robovm.pods.android.ActivityConfigurable;
import org.robovm.pods.android.ActivityLifecycleListenerAdapter;
import org.robovm.pods.android.AndroidConfig;

/**
 * Bridges the Facebook SDK to the shared FacebookService interface. Setup is lazy and waits for
 * privacy consent, so every public call first goes through init(). Listener callbacks are reposted
 * with ThreadUtils.postRunnable instead of being run on the SDK callback thread.
 */
class AndroidFacebookService implements FacebookService, ActivityConfigurable {
    private h accessTokenTracker;
    private Activity activity;
    private j callbackManager;
    private FacebookGameRequestListener gameRequestListener;
    private FacebookLoginListener loginListener;
    private n0 profileTracker;
    private com.facebook.gamingservices.a requestDialog;
    /**
     * Requests that failed with LOGIN_RECOVERABLE wait here until the recovery login finishes. The
     * login callbacks pop one of them, last in, first out, but only while no regular loginListener
     * is pending.
     */
    private final com.badlogic.gdx.utils.a<FacebookRequest> loginRecoverRequests = new com.badlogic.gdx.utils.a<>();

    AndroidFacebookService() {
        setActivity(AndroidConfig.getLaunchActivity());
    }

    private GameRequestContent convertGameRequestDataToContent(FacebookGameRequest requestData) {
        final GameRequestContent.b builder = new GameRequestContent.b();

        // This depends on both enums lining up by position. Ordinal 0 (None) sets no action type,
        // and ordinal n maps to the SDK's (n-1)th value, so AskFor (2) becomes SDK index 1.
        // Reordering either enum changes the mapping without any error.
        final int actionTypeOrdinal = requestData.getActionType().ordinal();
        if (actionTypeOrdinal > 0) {
            builder.k(GameRequestContent.a.values()[actionTypeOrdinal - 1]);
        }
        builder.l(requestData.getData());
        // Filter is mapped by the same rule: None is skipped, AppUsers (1) becomes SDK index 0 and
        // AppNonUsers (2) becomes index 1.
        final int filterOrdinal = requestData.getFilter().ordinal();
        if (filterOrdinal > 0) {
            builder.m(GameRequestContent.e.values()[filterOrdinal - 1]);
        }
        builder.n(requestData.getMessage());
        builder.o(requestData.getObjectID());
        // An empty recipient list is treated like null and is not passed to the builder.
        if (requestData.getRecipients() != null && requestData.getRecipients().size() > 0) {
            builder.p(requestData.getRecipients());
        }
        if (requestData.getSuggestions() != null) {
            // The suggestions are copied into an ArrayList because the builder takes that type,
            // while callers may pass the fixed-size list from Arrays.asList.
            builder.q(new ArrayList<>(requestData.getSuggestions()));
        }
        builder.r(requestData.getTitle());

        return builder.a();
    }

    /**
     * Serialises org.json data into a minimal JSON string and parses it back into a libGDX tree.
     * If writing fails, the trace is printed and whatever text was written so far is still parsed.
     */
    private u convertObjectDataToJson(Object data) {
        final StringWriter stringWriter = new StringWriter();
        final v jsonWriter = new v(stringWriter);
        jsonWriter.x(v.c.minimal);
        try {
            writeJsonData(data, jsonWriter);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            q0.a(jsonWriter);
        }
        return new t().q(stringWriter.toString());
    }

    private Bundle convertStringMapToBundle(Map<String, String> params) {
        final Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // failing.
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    /**
     * Only GET, POST and DELETE are recognised; any other name returns null. A null argument
     * throws a NullPointerException from the switch.
     */
    private i0 convertToHttpMethod(String httpMethod) {
        switch (httpMethod) {
            case "GET":
                return i0.GET;
            case "POST":
                return i0.POST;
            case "DELETE":
                return i0.DELETE;
        }
        return null;
    }

    private String formatDate(Date date) {
        // The formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // output is ISO-8601 in UTC with milliseconds, for example 2020-01-02T03:04:05.678Z.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private FacebookUserProfile getUserProfile(Profile profile) {
        final FacebookUserProfile result = new FacebookUserProfile();
        // Returns null whenever no current access token exists, even if a profile is given.
        final AccessToken accessToken = AccessToken.d();
        if (accessToken == null) {
            return null;
        }

        result.setId(accessToken.n());
        result.setAccessToken(accessToken.m(), formatDate(accessToken.h()));
        if (profile != null) {
            // The profile id is used only if the token did not provide one.
            if (result.getId() == null) {
                result.setId(profile.d());
            }
            result.setName(profile.getName());
            Uri uri = profile.e();
            if (uri != null) {
                result.setLink(uri.toString());
            }
            // The picture URI is requested at 50x50.
            result.setImagePath(profile.f(50, 50).toString());
        }
        return result;
    }

    /**
     * Returns false, and leaves everything unset, until privacy consent is given. The first call
     * after consent builds the callback manager, trackers and dialog exactly once; callbackManager
     * == null is the guard. Later calls only repeat the consent check.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }

        if (callbackManager == null) {
            AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Activity results go to the callback manager so the login and dialog
                    // callbacks below receive them.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onDestroy() {
                    dispose();
                }
            });
            callbackManager = j.b.a();
            w.k().s(callbackManager, new l<x>() {
                @Override
                public void onCancel() {
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            // The check is repeated inside the runnable because the listener may
                            // have been cleared before it runs. Clearing the listener makes each
                            // login report only once.
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.b > 0) {
                        FacebookRequest requestData = loginRecoverRequests.pop();
                        if (requestData != null && requestData.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                requestData.getListener().onCancel();
                            });
                        }
                    }
                }

                @Override
                public void onError(o e) {
                    e.printStackTrace();
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onError();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.b > 0) {
                        FacebookRequest requestData = loginRecoverRequests.pop();
                        if (requestData != null && requestData.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                requestData.getListener().onError();
                            });
                        }
                    }
                }

                @Override
                public void onSuccess(x loginResult) {
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onSuccess(getCurrentProfile(), loginResult.a());
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.b > 0) {
                        // A successful recovery login reissues the saved request, which now runs
                        // with the new token.
                        final FacebookRequest request = loginRecoverRequests.pop();
                        if (request != null) {
                            request(request);
                        }
                    }
                }
            });
            accessTokenTracker = new h() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    Debug.log("Facebook", "Access token changed.");
                }
            };
            profileTracker = new n0() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    if (currentProfile != null) {
                        // A null profile (for example after logout) does not clear the stored user
                        // profile.
                        FacebookManager.getInstance().setUserProfile(getUserProfile(currentProfile));
                    }
                }
            };
            requestDialog = new com.facebook.gamingservices.a(activity);
            requestDialog.registerCallback(callbackManager, new l<com.facebook.gamingservices.a.f>() {
                @Override
                public void onCancel() {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                gameRequestListener.onCancel();
                                gameRequestListener = null;
                            }
                        });
                    }
                }

                @Override
                public void onError(o exception) {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                gameRequestListener.onError();
                                gameRequestListener = null;
                            }
                        });
                    }
                }

                @Override
                public void onSuccess(com.facebook.gamingservices.a.f result) {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                final String requestId = result.a();
                                final List<String> recipients = result.b();
                                final StringWriter stringWriter = new StringWriter();
                                final v jsonWriter = new v(stringWriter);
                                try {
                                    // Produces {"request": id, "to": [recipients...]}. The two u()
                                    // calls close the array and then the object.
                                    jsonWriter.t().w("request", requestId).e("to");
                                    for (String recipient : recipients) {
                                        jsonWriter.z(recipient);
                                    }
                                    jsonWriter.u().u();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    q0.a(jsonWriter);
                                }

                                gameRequestListener.onSuccess(new t().q(stringWriter.toString()));
                                gameRequestListener = null;
                            }
                        });
                    }
                }
            });
        }

        return true;
    }

    private void writeJsonData(Object data, v jsonWriter) throws IOException, JSONException {
        if (data instanceof JSONArray) {
            // Every array element is read with getJSONObject, so an array holding non-object items
            // throws a JSONException.
            jsonWriter.c();
            final JSONArray jsonArray = (JSONArray) data;
            for (int i = 0; i < jsonArray.length(); i++) {
                writeJsonData(jsonArray.getJSONObject(i), jsonWriter);
            }
            jsonWriter.u();
        } else if (data instanceof JSONObject) {
            jsonWriter.t();
            final JSONObject jsonObject = (JSONObject) data;
            // Consecutive keys like "name[0]", "name[1]" are written as one array named "name"
            String currentRoot = null;
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                // A key counts as indexed when it has both brackets. The root is the text before
                // the first '['.
                if (currentRoot == null && key.contains("[") && key.contains("]")) {
                    currentRoot = key.substring(0, key.indexOf('['));
                    jsonWriter.g(currentRoot);
                    jsonWriter.c();
                    writeJsonData(jsonObject.get(key), jsonWriter);
                } else if (currentRoot != null) {
                    // Any key that is not indexed under the current root closes the open array and
                    // is written as a normal field. Keys are not sorted, so an indexed run is
                    // grouped only if its keys come out of the iterator one after another.
                    if (!key.contains("[") || !key.contains("]") || !key.contains(currentRoot)) {
                        jsonWriter.u();
                        jsonWriter.g(key);
                        currentRoot = null;
                    }
                    writeJsonData(jsonObject.get(key), jsonWriter);
                } else {
                    jsonWriter.g(key);
                    writeJsonData(jsonObject.get(key), jsonWriter);
                }
            }
            // An array that is still open when the keys run out is not closed here before the
            // object is closed.
            jsonWriter.u();
        } else if (data instanceof String) {
            final String value = (String) data;
            // A string that contains both braces is written raw, as embedded JSON, without quotes.
            // All other strings are quoted.
            if (value.contains("{") && value.contains("}")) {
                jsonWriter.f(value);
            } else {
                jsonWriter.z(value);
            }
        } else if (data instanceof Number) {
            // Every number is written as a double, so 5 becomes 5.0.
            jsonWriter.z(((Number) data).doubleValue());
        } else {
            jsonWriter.z(String.valueOf(data));
        }
    }

    public void dispose() {
        // This fails if init() never ran, because the trackers are created only there.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        if (init()) {
            return getUserProfile(Profile.c());
        }
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        if (init()) {
            final AccessToken accessToken = AccessToken.d();
            // The token must exist and o() must be false for the user to count as logged in.
            return accessToken != null && !accessToken.o();
        }
        return false;
    }

    @Override
    public void login(List<String> publicProfilePermissions, FacebookLoginListener loginListener) {
        if (init()) {
            // If a login is already in progress, the new caller gets success right away with the
            // current profile and is not added to the queue.
            if (this.loginListener != null) {
                if (loginListener != null) {
                    loginListener.onSuccess(getCurrentProfile(), null);
                }
                return;
            }
            this.loginListener = loginListener;
            if (isLoggedIn()) {
                if (this.loginListener != null) {
                    this.loginListener.onSuccess(getCurrentProfile(), null);
                }
                // When already logged in, the listener is completed at once and cleared, so a
                // later login call is not short-circuited.
                this.loginListener = null;
            } else {
                activity.runOnUiThread(() -> {
                    w.k().n(activity, publicProfilePermissions);
                });
            }
        }
    }

    @Override
    public void logout() {
        if (init()) {
            w.k().o();
        }
    }

    @Override
    public void request(FacebookRequest... requests) {
        if (init()) {
            activity.runOnUiThread(() -> {
                final g0 requestBatch = new g0();
                for (FacebookRequest requestData : requests) {
                    // Each request uses whatever token is current when the batch is built.
                    final GraphRequest request = new GraphRequest(
                            AccessToken.d(),
                            requestData.getPath(),
                            convertStringMapToBundle(requestData.getParameters()),
                            convertToHttpMethod(requestData.getHttpMethod())
                    );
                    request.C(new GraphRequest.b() {
                        // There is one counter per request, so each request retries at most three
                        // times on transient errors.
                        private int retryCount = 0;

                        @Override
                        public void onCompleted(h0 response) {
                            if (requestData.getListener() != null) {
                                ThreadUtils.postRunnable(() -> {
                                    final FacebookRequestError requestError = response.b();
                                    if (requestError != null) {
                                        final FacebookRequestError.a requestErrorCategory = requestError.c();
                                        if (retryCount < 3 && requestErrorCategory == FacebookRequestError.a.TRANSIENT) {
                                            retryCount++;
                                            // The retry re-runs the request through this same
                                            // callback.
                                            request.l();
                                        } else if (requestErrorCategory == FacebookRequestError.a.LOGIN_RECOVERABLE) {
                                            // Starts the recovery login and saves the request. The
                                            // listener is called only after the login callbacks
                                            // fire.
                                            w.k().u(activity, response);
                                            loginRecoverRequests.a(requestData);
                                        } else {
                                            // The error is logged only when h() and f() are both
                                            // null.
                                            if (requestError.h() == null && requestError.f() == null) {
                                                Debug.log(requestError.e());
                                            }

                                            if (requestData.getListener() != null) {
                                                requestData.getListener().onError();
                                            }
                                        }
                                    } else {
                                        // Uses d() first and falls back to c() when d() is null.
                                        // If both are null, onSuccess receives null.
                                        Object result = response.d();
                                        if (result == null) {
                                            result = response.c();
                                        }
                                        if (requestData.getListener() != null) {
                                            requestData.getListener().onSuccess(result != null ? convertObjectDataToJson(result) : null);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    requestBatch.add(request);
                }
                // The batch runs once per call after every request has been added.
                requestBatch.k();
            });
        }
    }

    @Override
    public void requestGameDialog(FacebookGameRequest requestData) {
        if (init()) {
            activity.runOnUiThread(() -> {
                // Only one game request listener is kept, so a newer dialog replaces the listener
                // of an earlier one that has not finished.
                gameRequestListener = requestData.getListener();
                final GameRequestContent content = convertGameRequestDataToContent(requestData);
                if (requestDialog.canShow(content)) {
                    requestDialog.show(content);
                } else {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                gameRequestListener.onError();
                                gameRequestListener = null;
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
