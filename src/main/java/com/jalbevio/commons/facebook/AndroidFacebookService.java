/*
 * Connects the library's Facebook service to the Android Facebook SDK for login, logout, profile
 * lookup, batched Graph API calls and the game request dialog. Every public entry point first
 * calls init(), which returns false without privacy consent; its first successful call registers
 * the activity-result and destroy hooks, creates the shared CallbackManager and registers the
 * login and game-dialog callbacks on it. SDK results come back through those callbacks and reach
 * the caller's listener through ThreadUtils.postRunnable, with pending listeners held in fields
 * and cleared after one use. Graph responses are converted from org.json into libGDX JsonValue
 * trees by writeJsonData. Requests that fail with a login-recoverable error are parked in
 * loginRecoverRequests and replayed or failed by the next login result that has no pending login
 * listener.
 */
package com.jalbevio.commons.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.GraphRequestBatch;
import com.facebook.AccessTokenTracker;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.ProfileTracker;
import com.facebook.FacebookException;
import com.facebook.gamingservices.GameRequestDialog;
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
 * Implements ActivityConfigurable so the activity can be replaced through setActivity; the
 * activity hosts the login flow, error resolution and the game dialog.
 */
class AndroidFacebookService implements FacebookService, ActivityConfigurable {
    private AccessTokenTracker accessTokenTracker;
    private Activity activity;
    private CallbackManager callbackManager;
    /**
     * Listener of the game dialog in flight; each requestGameDialog call overwrites it, and it is
     * cleared after it receives one result.
     */
    private FacebookGameRequestListener gameRequestListener;
    /**
     * Listener of the pending login. While it is non-null, further login calls start no new login,
     * and login callbacks go to it instead of to loginRecoverRequests.
     */
    private FacebookLoginListener loginListener;
    private ProfileTracker profileTracker;
    private GameRequestDialog requestDialog;
    /**
     * Requests whose Graph call failed with a login-recoverable error, kept as a stack: each login
     * callback without a pending loginListener pops the most recently added one.
     */
    private final Array<FacebookRequest> loginRecoverRequests = new Array<>();

    AndroidFacebookService() {
        // Starts with the launch activity; setActivity can replace it later.
        setActivity(AndroidConfig.getLaunchActivity());
    }

    /**
     * Maps the library enums to the SDK enums by ordinal. Ordinal 0 (None) leaves the value unset,
     * and the others shift down by one: for example, AskFor has ordinal 2 and becomes
     * GameRequestContent.ActionType.values()[1]. This mapping depends on the library enums listing
     * their values after None in the same order as the SDK enums.
     */
    private GameRequestContent convertGameRequestDataToContent(FacebookGameRequest requestData) {
        final GameRequestContent.Builder builder = new GameRequestContent.Builder();

        final int actionTypeOrdinal = requestData.getActionType().ordinal();
        if (actionTypeOrdinal > 0) {
            builder.setActionType(GameRequestContent.ActionType.values()[actionTypeOrdinal - 1]);
        }
        builder.setData(requestData.getData());
        final int filterOrdinal = requestData.getFilter().ordinal();
        if (filterOrdinal > 0) {
            builder.setFilters(GameRequestContent.Filters.values()[filterOrdinal - 1]);
        }
        builder.setMessage(requestData.getMessage());
        builder.setObjectId(requestData.getObjectID());
        // A null or empty recipient list leaves the recipients unset on the builder.
        if (requestData.getRecipients() != null && requestData.getRecipients().size() > 0) {
            builder.setRecipients(requestData.getRecipients());
        }
        if (requestData.getSuggestions() != null) {
            // Suggestions are copied into a new ArrayList before they are handed to the builder.
            builder.setSuggestions(new ArrayList<>(requestData.getSuggestions()));
        }
        builder.setTitle(requestData.getTitle());

        return builder.build();
    }

    /**
     * Serialises org.json data into a minimal JSON string and parses it back into a libGDX tree.
     * If writing fails, the trace is printed and null is returned.
     */
    private JsonValue convertObjectDataToJson(Object data) {
        final StringWriter stringWriter = new StringWriter();
        final JsonWriter jsonWriter = new JsonWriter(stringWriter);
        // Minimal output may leave names and values unquoted; libGDX's JsonReader, used below,
        // reads that form.
        jsonWriter.setOutputType(JsonWriter.OutputType.minimal);
        try {
            writeJsonData(data, jsonWriter);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamUtils.closeQuietly(jsonWriter);
        }
        return new JsonReader().parse(stringWriter.toString());
    }

    /**
     * A null map gives an empty Bundle. String.valueOf turns a null key or value into the text
     * "null".
     */
    private Bundle convertStringMapToBundle(Map<String, String> params) {
        final Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        return bundle;
    }

    /**
     * Only the exact upper-case names map to a method; any other string, such as "get" or "PUT",
     * yields null. Switching on a null String throws NullPointerException.
     */
    private HttpMethod convertToHttpMethod(String httpMethod) {
        switch (httpMethod) {
            case "GET":
                return HttpMethod.GET;
            case "POST":
                return HttpMethod.POST;
            case "DELETE":
                return HttpMethod.DELETE;
        }
        return null;
    }

    /**
     * Formats in UTC with milliseconds and a literal Z; for example, epoch 0 becomes
     * "1970-01-01T00:00:00.000Z". A new formatter is built on each call.
     */
    private String formatDate(Date date) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Returns null whenever there is no current access token, even if a profile is given. The id
     * comes from the token, and the profile id is used only when the token's user id is null.
     */
    private FacebookUserProfile getUserProfile(Profile profile) {
        final FacebookUserProfile result = new FacebookUserProfile();
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return null;
        }

        result.setId(accessToken.getUserId());
        result.setAccessToken(accessToken.getToken(), formatDate(accessToken.getExpires()));
        if (profile != null) {
            if (result.getId() == null) {
                result.setId(profile.getId());
            }
            result.setName(profile.getName());
            Uri uri = profile.getLinkUri();
            if (uri != null) {
                result.setLink(uri.toString());
            }
            // The picture URI is requested at 50 by 50.
            result.setImagePath(profile.getProfilePictureUri(50, 50).toString());
        }
        return result;
    }

    /**
     * Consent is checked on every call, so later calls do nothing once consent is gone. Setup runs
     * once, guarded by callbackManager being null, and returns true on every later consented call.
     */
    private boolean init() {
        if (!PrivacyManager.getInstance().hasConsent()) {
            return false;
        }

        if (callbackManager == null) {
            AndroidConfig.registerActivityLifecycleListener(new ActivityLifecycleListenerAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Forwarding activity results lets the SDK deliver the login and dialog
                    // callbacks registered below.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onDestroy() {
                    dispose();
                }
            });
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    // A pending login listener takes precedence. Otherwise the newest parked
                    // request is popped and its listener gets the cancel.
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            // The check is repeated inside the runnable because the field may be
                            // cleared before the runnable runs.
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        FacebookRequest requestData = loginRecoverRequests.pop();
                        if (requestData != null && requestData.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                requestData.getListener().onCancel();
                            });
                        }
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    e.printStackTrace();
                    // Same routing as onCancel: the pending login listener first, otherwise the
                    // newest parked request gets onError.
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onError();
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        FacebookRequest requestData = loginRecoverRequests.pop();
                        if (requestData != null && requestData.getListener() != null) {
                            ThreadUtils.postRunnable(() -> {
                                requestData.getListener().onError();
                            });
                        }
                    }
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (loginListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (loginListener != null) {
                                loginListener.onSuccess(getCurrentProfile(), loginResult.getRecentlyDeniedPermissions());
                                loginListener = null;
                            }
                        });
                    } else if (loginRecoverRequests.size > 0) {
                        // With no pending login listener, the newest parked request is sent again
                        // through request(), which checks init and builds a new batch.
                        final FacebookRequest request = loginRecoverRequests.pop();
                        if (request != null) {
                            request(request);
                        }
                    }
                }
            });
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    // Token changes are only logged.
                    Debug.log("Facebook", "Access token changed.");
                }
            };
            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Pushes the updated profile into FacebookManager; a null current profile is
                    // ignored.
                    if (currentProfile != null) {
                        FacebookManager.getInstance().setUserProfile(getUserProfile(currentProfile));
                    }
                }
            };
            // The dialog is bound to the activity that is current at init time; a later
            // setActivity does not rebind it.
            requestDialog = new GameRequestDialog(activity);
            requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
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
                public void onError(FacebookException exception) {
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
                public void onSuccess(GameRequestDialog.Result result) {
                    if (gameRequestListener != null) {
                        ThreadUtils.postRunnable(() -> {
                            if (gameRequestListener != null) {
                                final String requestId = result.getRequestId();
                                final List<String> recipients = result.getRequestRecipients();
                                final StringWriter stringWriter = new StringWriter();
                                final JsonWriter jsonWriter = new JsonWriter(stringWriter);
                                try {
                                    // Produces {"request": id, "to": [recipients...]}. The two pop()
                                    // calls close the array and then the object.
                                    jsonWriter.object().set("request", requestId).array("to");
                                    for (String recipient : recipients) {
                                        jsonWriter.value(recipient);
                                    }
                                    jsonWriter.pop().pop();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    StreamUtils.closeQuietly(jsonWriter);
                                }

                                // The listener receives the parsed {"request": id, "to": [...]}
                                // tree.
                                gameRequestListener.onSuccess(new JsonReader().parse(stringWriter.toString()));
                                gameRequestListener = null;
                            }
                        });
                    }
                }
            });
        }

        return true;
    }

    /**
     * Tries a full parse; only a SerializationException counts as not JSON.
     */
    private boolean isJson(String text) {
        try {
            new JsonReader().parse(text);
            return true;
        } catch (SerializationException e) {
            return false;
        }
    }

    /**
     * Walks org.json data recursively: arrays and objects are opened, filled with their children
     * and popped. For example, keys "a[0]", "a[1]", "b" in that order give {a:[v0,v1],b:v}: "a[0]"
     * opens array "a", "a[1]" starts with "a[" and is appended, and "b" pops the array and is
     * written as a plain field.
     */
    private void writeJsonData(Object data, JsonWriter jsonWriter) throws IOException, JSONException {
        if (data instanceof JSONArray) {
            jsonWriter.array();
            final JSONArray jsonArray = (JSONArray) data;
            for (int i = 0; i < jsonArray.length(); i++) {
                writeJsonData(jsonArray.get(i), jsonWriter);
            }
            jsonWriter.pop();
        } else if (data instanceof JSONObject) {
            jsonWriter.object();
            final JSONObject jsonObject = (JSONObject) data;
            // Consecutive keys like "name[0]", "name[1]" are written as one array named "name"
            String currentRoot = null;
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = String.valueOf(keys.next());
                // The index digits are never read; values are appended in iterator order.
                if (currentRoot == null && key.contains("[") && key.contains("]")) {
                    currentRoot = key.substring(0, key.indexOf('['));
                    jsonWriter.name(currentRoot);
                    jsonWriter.array();
                    writeJsonData(jsonObject.get(key), jsonWriter);
                } else if (currentRoot != null) {
                    // Any key that is not indexed under the current root closes the open array and
                    // is written as a normal field, or opens the array of its own root. Keys are not
                    // sorted, so an indexed run is grouped only if its keys come out of the iterator
                    // one after another.
                    if (!key.contains("[") || !key.contains("]") || !key.startsWith(currentRoot + "[")) {
                        jsonWriter.pop();
                        // A key indexed under a different root starts a new array under that root
                        // instead of a plain field.
                        currentRoot = key.contains("[") && key.contains("]") ? key.substring(0, key.indexOf('[')) : null;
                        jsonWriter.name(currentRoot != null ? currentRoot : key);
                        if (currentRoot != null) {
                            jsonWriter.array();
                        }
                    }
                    writeJsonData(jsonObject.get(key), jsonWriter);
                } else {
                    jsonWriter.name(key);
                    writeJsonData(jsonObject.get(key), jsonWriter);
                }
            }
            // An array that is still open when the keys run out is closed before the object.
            if (currentRoot != null) {
                jsonWriter.pop();
            }
            jsonWriter.pop();
        } else if (data instanceof String) {
            final String value = (String) data;
            // A string that contains both braces and parses as JSON is written raw, as embedded
            // JSON, without quotes. All other strings are quoted.
            if (value.contains("{") && value.contains("}") && isJson(value)) {
                jsonWriter.json(value);
            } else {
                jsonWriter.value(value);
            }
        } else if (data instanceof Number) {
            // Every number is converted to double first, so a long above 2^53 cannot be kept
            // exactly.
            jsonWriter.value(((Number) data).doubleValue());
        } else {
            // Booleans and any other values go to JsonWriter.value(Object).
            jsonWriter.value(data);
        }
    }

    /**
     * Runs on activity destroy. Both trackers are created in init(), so this requires a prior
     * successful init().
     */
    public void dispose() {
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    @Override
    public FacebookUserProfile getCurrentProfile() {
        if (init()) {
            // Null without consent or without a current access token.
            return getUserProfile(Profile.getCurrentProfile());
        }
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        if (init()) {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // The token must exist and must not be expired for the user to count as logged in.
            return accessToken != null && !accessToken.isExpired();
        }
        return false;
    }

    @Override
    public void login(List<String> readPermissions, FacebookLoginListener loginListener) {
        if (init()) {
            // A login is already pending: the new listener is answered at once with the current
            // profile, which may be null, and null denied permissions, and no second login starts.
            if (this.loginListener != null) {
                if (loginListener != null) {
                    loginListener.onSuccess(getCurrentProfile(), null);
                }
                return;
            }
            this.loginListener = loginListener;
            // Already logged in: the listener is answered synchronously on the caller's thread,
            // not through postRunnable.
            if (isLoggedIn()) {
                if (this.loginListener != null) {
                    this.loginListener.onSuccess(getCurrentProfile(), null);
                }
                this.loginListener = null;
            } else {
                // The SDK login must start on the UI thread; its result arrives through the
                // callback registered in init().
                activity.runOnUiThread(() -> {
                    LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
                });
            }
        }
    }

    @Override
    public void logout() {
        if (init()) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * All requests go into one batch, built and executed asynchronously on the UI thread, and each
     * request uses the access token that is current when it is built.
     */
    @Override
    public void request(FacebookRequest... requests) {
        if (init()) {
            activity.runOnUiThread(() -> {
                final GraphRequestBatch requestBatch = new GraphRequestBatch();
                for (FacebookRequest requestData : requests) {
                    final GraphRequest request = new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            requestData.getPath(),
                            convertStringMapToBundle(requestData.getParameters()),
                            convertToHttpMethod(requestData.getHttpMethod())
                    );
                    request.setCallback(new GraphRequest.Callback() {
                        private int retryCount = 0;

                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A request without a listener gets no handling of its response at
                            // all: no retry, no login recovery.
                            if (requestData.getListener() != null) {
                                ThreadUtils.postRunnable(() -> {
                                    final FacebookRequestError requestError = response.getError();
                                    if (requestError != null) {
                                        final FacebookRequestError.Category requestErrorCategory = requestError.getCategory();
                                        // Up to three re-executions of the same GraphRequest for
                                        // TRANSIENT errors, counted per request. A fourth
                                        // transient failure has retryCount 3 and falls through to
                                        // onError.
                                        if (retryCount < 3 && requestErrorCategory == FacebookRequestError.Category.TRANSIENT) {
                                            retryCount++;
                                            request.executeAsync();
                                        } else if (requestErrorCategory == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                                            // Starts the SDK's login recovery and parks the
                                            // request, so the login callback in init() either
                                            // resends it or reports cancel or error to its
                                            // listener.
                                            LoginManager.getInstance().resolveError(activity, response);
                                            loginRecoverRequests.add(requestData);
                                        } else {
                                            // The error is logged only when the user and recovery messages are both
                                            // null.
                                            if (requestError.getErrorUserMessage() == null && requestError.getErrorRecoveryMessage() == null) {
                                                Debug.log(requestError.getErrorMessage());
                                            }

                                            if (requestData.getListener() != null) {
                                                requestData.getListener().onError();
                                            }
                                        }
                                    } else {
                                        // Uses the JSON object first and falls back to the JSON array when it is null.
                                        // If both are null, onSuccess receives null.
                                        Object result = response.getJSONObject();
                                        if (result == null) {
                                            result = response.getJSONArray();
                                        }
                                        if (requestData.getListener() != null) {
                                            final JsonValue json = result != null ? convertObjectDataToJson(result) : null;
                                            // A non-null response that fails conversion is
                                            // reported as an error rather than as a null success.
                                            if (result != null && json == null) {
                                                requestData.getListener().onError();
                                            } else {
                                                requestData.getListener().onSuccess(json);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    requestBatch.add(request);
                }
                requestBatch.executeAsync();
            });
        }
    }

    @Override
    public void requestGameDialog(FacebookGameRequest requestData) {
        if (init()) {
            activity.runOnUiThread(() -> {
                // Set on the UI thread, replacing any listener of an earlier dialog that has not
                // answered yet.
                gameRequestListener = requestData.getListener();
                final GameRequestContent content = convertGameRequestDataToContent(requestData);
                if (requestDialog.canShow(content)) {
                    requestDialog.show(content);
                } else {
                    // If the dialog cannot show the content, an error is posted instead of showing
                    // it.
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
        // Affects later uses of the field only; the game dialog keeps the activity it was created
        // with in init().
        this.activity = activity;
    }
}
