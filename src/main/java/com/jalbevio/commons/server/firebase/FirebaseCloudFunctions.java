/*
 * Calls Firebase Cloud Functions over HTTP through a Retrofit API that uses a Gson converter.
 * Instances are cached per key in a static map. The keys default, company and billing (in any
 * case) resolve to URLs from the Firebase section of AppConfig, and any other key is used as the
 * base URL itself. postFunction POSTs a body to the base URL plus the function name and hands a
 * converted result or an error to a FirebaseDataResponse.
 */
package com.jalbevio.commons.server.firebase;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public final class FirebaseCloudFunctions extends Service<FirebaseCloudFunctions.API> {

    /**
     * Keyed on the exact string passed, so default and Default build two separate instances for
     * the same URL.
     */
    private static final Map<String, FirebaseCloudFunctions> instances = new HashMap<>();
    public static final String APP_TYPE_HEADER = "application-type";
    public static final String REST_TYPE = "REST";

    /**
     * Throws RuntimeException when the Firebase config, or the project id a named key needs, is
     * missing; nothing is cached then, so a later call checks again.
     */
    private static FirebaseCloudFunctions createInstance(String key) {
        if (!instances.containsKey(key)) {
            AppConfig appConfig = AppConfig.getInstance();
            final AppConfig.FirebaseConfig config = appConfig.getFirebaseConfig();
            if (config == null) {
                throw new RuntimeException("Need to setup firebase in app-config.json!");
            }
            String url;
            if (key.equalsIgnoreCase("default")) {
                if (config.projectId == null) {
                    throw new RuntimeException("Need to setup firebase.projectId in app-config.json!");
                }
                url = config.getCloudFunctionsUrl();
            } else if (key.equalsIgnoreCase("company")) {
                if (config.companyProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.companyProjectId in app-config.json!");
                }
                url = config.getCloudFunctionsCompanyUrl();
            } else if (key.equalsIgnoreCase("billing")) {
                if (config.billingProjectId == null) {
                    throw new RuntimeException("Need to setup firebase.billingProjectId in app-config.json!");
                }
                url = config.getCloudFunctionsBillingUrl();
            } else {
                url = key;
            }
            instances.put(key, new FirebaseCloudFunctions(url));
        }
        return instances.get(key);
    }

    /**
     * Drops every cached instance so the next lookup rereads AppConfig and builds a new Retrofit
     * service.
     */
    public static void clearInstances() {
        instances.clear();
    }

    public static FirebaseCloudFunctions getCompanyInstance() {
        return createInstance("company");
    }

    public static FirebaseCloudFunctions getInstance() {
        return createInstance("default");
    }

    public static FirebaseCloudFunctions getInstance(String key) {
        return createInstance(key);
    }

    private FirebaseCloudFunctions(String url) {
        // Every request carries the header application-type: REST.
        getServiceBuilder().baseUrl(url).addHeader(APP_TYPE_HEADER, REST_TYPE).useGsonConverter().build(API.class);
    }

    /**
     * The body arrives as a generic Gson value (maps, lists, doubles, strings). Unless its class
     * already equals type, it is serialised back to JSON and parsed as type, so a map holding
     * count 2.0 becomes an R whose count is 2. With a null callback the result is dropped.
     */
    public <B, R> void postFunction(String functionName, B body, Class<R> type, FirebaseDataResponse<R> callback) {
        api.postFunction(functionName, body).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                if (callback != null) {
                    callback.onResponse(null, throwable);
                }
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        Object body = response.body();
                        if (body == null) {
                            callback.onResponse(null, null);
                        } else if (body.getClass() == type) {
                            // The unchecked cast holds because the body's class was just compared
                            // with type.
                            callback.onResponse((R) body, null);
                        } else {
                            String json = gson.toJson(body);
                            final R obj = gson.fromJson(json, type);
                            callback.onResponse(obj, null);
                        }
                    } else {
                        // A non-2xx status yields a ServerError carrying the status code and error
                        // body, with no result.
                        callback.onResponse(null, new ServerError(response.code(), response.errorBody()));
                    }
                }
            }
        });
    }

    /**
     * Same flow as the Class overload but takes a generic Type such as a parameterised list type;
     * the direct-return shortcut applies only when type is a plain Class equal to the body's
     * class.
     */
    public <B, R> void postFunction(String functionName, B body, Type type, FirebaseDataResponse<R> callback) {
        api.postFunction(functionName, body).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                if (callback != null) {
                    callback.onResponse(null, throwable);
                }
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        Object body = response.body();
                        if (body == null) {
                            callback.onResponse(null, null);
                        } else if (body.getClass() == type) {
                            callback.onResponse((R) body, null);
                        } else {
                            String json = gson.toJson(body);
                            final R obj = gson.fromJson(json, type);
                            callback.onResponse(obj, null);
                        }
                    } else {
                        callback.onResponse(null, new ServerError(response.code(), response.errorBody()));
                    }
                }
            }
        });
    }

    interface API {

        @POST("{functionName}")
        Call<Object> postFunction(@Path("functionName") String functionName, @Body Object body);
    }
}
