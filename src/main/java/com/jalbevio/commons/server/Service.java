/*
 * Builds a Retrofit client for an API interface and keeps it in the api field for subclasses.
 * ServiceBuilder sets up OkHttp with 30-second timeouts, a network interceptor that adds the
 * configured headers, and debug body logging. With the Gson converter enabled, it registers
 * root-unwrapping deserializers for methods annotated with SerializationRoot, swaps Gson's
 * reflective fallback for an annotation-aware one, and keeps that Gson in the gson field.
 */
package com.jalbevio.commons.server;

import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.commons.util.gson.ReflectiveTypeAdapterWithAnnotationsFactory;
import com.badlogic.gdx.utils.ObjectMap;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.robovm.pods.Log;
import org.robovm.pods.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Service<API> {
	protected API api;
	protected Gson gson;

	protected static final Object EMPTY_BODY = new Object();

	@SuppressWarnings("unchecked")
	protected static final Callback<?> DEFAULT_CALLBACK = new Callback<Object>() {
		@Override
		public void onResponse(Call<Object> call, Response<Object> response) {
			// Nothing to do
		}

		@Override
		public void onFailure(Call<Object> call, Throwable t) {
			t.printStackTrace();
		}
	};

	/**
	 * Returns the sole type argument, or a wildcard's first upper bound: Call<User> gives User,
	 * and Call<? extends List<User>> gives List<User>. Any other argument count throws.
	 */
	private static Type getSingleParameterUpperBound(ParameterizedType type) {
		Type[] types = type.getActualTypeArguments();
		if (types.length != 1) {
			throw new IllegalArgumentException("Expected one type argument but got: " + Arrays.toString(types));
		}
		Type paramType = types[0];
		return paramType instanceof WildcardType ? ((WildcardType) paramType).getUpperBounds()[0] : paramType;
	}

	/**
	 * Reduces a generic type to its class. List<User> gives List.class, and a generic array
	 * List<String>[] gives List[].class via an empty array instance. A type variable gives
	 * Object.class, and a wildcard resolves through its first upper bound.
	 */
	private static Class<?> getRawType(Type type) {
		if (type instanceof Class<?>)
			return (Class<?>) type;
		if (type instanceof ParameterizedType) {
			Type rawType = ((ParameterizedType) type).getRawType();
			if (!(rawType instanceof Class))
				throw new IllegalArgumentException();
			return (Class<?>) rawType;
		}
		if (type instanceof GenericArrayType) {
			Type componentType = ((GenericArrayType) type).getGenericComponentType();
			return Array.newInstance(getRawType(componentType), 0).getClass();
		}
		if (type instanceof TypeVariable)
			return Object.class;
		if (type instanceof WildcardType)
			return getRawType(((WildcardType) type).getUpperBounds()[0]);

		String className = type == null ? "null" : type.getClass().getName();
		throw new IllegalArgumentException("Expected a Class, ParameterizedType, or " +
				"GenericArrayType, but <" + type + "> is of type " + className);
	}

	public ServiceBuilder getServiceBuilder() {
	    return new ServiceBuilder();
    }

	public final class ServiceBuilder {
        private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        /**
         * Header names are keys, so adding a name again replaces its value.
         */
        private final ObjectMap<String, String> headers = new ObjectMap<>();
        private boolean disableLogging, useGsonConverter;

        public ServiceBuilder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public ServiceBuilder baseUrl(String url) {
            retrofitBuilder.baseUrl(url);
            return this;
        }

        public API build(Class<API> api) {
			final OkHttpClient.Builder client = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS);
			// As a network interceptor this runs after application interceptors, so the debug
			// logger sees requests without these headers. When Debug disables the server
			// connection, each request fails with an IOException whose cause is a ServerError, and
			// that reaches onFailure.
			client.addNetworkInterceptor(chain -> {
				// Add custom headers
				Request original = chain.request();
				if (headers.size > 0) {
					final Request.Builder requestBuilder = original.newBuilder();
					// A new Entries iterator is made for each request instead of using the shared
					// iterators that ObjectMap.entries() reuses, because requests can run on
					// several OkHttp threads at once.
					for (ObjectMap.Entry<String, String> entry : new ObjectMap.Entries<>(headers))
						requestBuilder.addHeader(entry.key, entry.value);
					original = requestBuilder.build();
				}
				if (Debug.isServerConnectionDisabled()) throw new IOException(new ServerError("No internet connection!"));
				return chain.proceed(original);
			});
			if (Debug.isDebugMode() && !disableLogging) {
				final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(Debug::log);
				interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
				client.addInterceptor(interceptor);
			}
			if (useGsonConverter) {
				final GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.serializeNulls();
				gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanDeserializer());
				// A method with root "users" returning Call<List<User>> gets a
				// ListRootDeserializer registered for exactly List<User>. A method with root
				// "user" returning Call<User> gets a SingleRootDeserializer for User.class, so
				// every User this Gson reads is taken from that key. Methods whose return type has
				// no type argument are skipped.
				for(Method method : api.getDeclaredMethods()) {
					SerializationRoot root = method.getAnnotation(SerializationRoot.class);
					if (root != null) {
						Type returnType = method.getGenericReturnType();
						if (returnType instanceof ParameterizedType) {
							Type parameterizedType = getSingleParameterUpperBound((ParameterizedType) returnType);
							Class<?> type = getRawType(parameterizedType);

							if (parameterizedType instanceof ParameterizedType) {
								gsonBuilder.registerTypeAdapter(parameterizedType, new ListRootDeserializer<>(root.value()));
							} else {
								gsonBuilder.registerTypeAdapter(type, new SingleRootDeserializer<>(root.value()));
							}
						}
					}
				}
				gson = gsonBuilder.create();
				// Replace unspecific reflective type adapter with one that includes annotations
				try {
					// The factory list is reached by reflection on the field named "factories". It is
					// replaced only when the last factory is a ReflectiveTypeAdapterFactory; otherwise the list is left as it
					// is and an error is logged.
					final Field factoriesField = Gson.class.getDeclaredField("factories");
					factoriesField.setAccessible(true);
					final List<Object> factories = (List<Object>) factoriesField.get(gson);
					final Object lastFactory = factories.get(factories.size() - 1);
					if (lastFactory instanceof ReflectiveTypeAdapterFactory) {
						final List<Object> newFactories = new ArrayList<>(factories);
						newFactories.remove(newFactories.size() - 1);
						// Gson uses the first factory that handles a type, so the deserializers
						// registered above still take precedence. Only the catch-all at the end is
						// swapped, using identity field names and the default excluder.
						newFactories.add(new ReflectiveTypeAdapterWithAnnotationsFactory(new ConstructorConstructor(Collections.emptyMap(), true), FieldNamingPolicy.IDENTITY, Excluder.DEFAULT));
						factoriesField.set(gson, Collections.unmodifiableList(newFactories));
					} else {
						Log.err("ServiceBuilder", "Could not replace ReflectiveTypeAdapterFactory");
					}
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
				retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
			}
			// Retrofit callbacks are posted through ThreadUtils.postRunnable instead of Retrofit's
			// default executor.
			retrofitBuilder.callbackExecutor(ThreadUtils::postRunnable);
            // Each call creates a new OkHttp client and overwrites api.
            return (Service.this.api = retrofitBuilder.client(client.build()).build().create(api));
        }

        public ServiceBuilder disableLogging() {
            this.disableLogging = true;
            return this;
        }

        public ServiceBuilder useGsonConverter() {
            this.useGsonConverter = true;
            return this;
        }
    }

    static class ListRootDeserializer<T> implements JsonDeserializer<T> {
        private final String root;

        public ListRootDeserializer(String root) {
            Util.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A new Gson is used rather than the context, so the deserializer registered for this
            // type is not applied again to the unwrapped array, which is read with Gson's default
            // settings. A missing root key yields null.
            final JsonArray jsonArray = json.getAsJsonObject().getAsJsonArray(root);
            return new Gson().fromJson(jsonArray, type);
        }
    }

	static class SingleRootDeserializer<T> implements JsonDeserializer<T> {
        private final String root;

        public SingleRootDeserializer(String root) {
            Util.requireNonNull(root, "root");
            this.root = root;
        }

        @Override
        public T deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // Unwraps a single value in the same way, reading the root key with a fresh default
            // Gson.
            final JsonElement jsonElement = json.getAsJsonObject().get(root);
            return new Gson().fromJson(jsonElement, type);
        }
    }

	/**
	 * Reads Booleans through getAsBoolean. A JSON true, or the string "true" in any case, gives
	 * true; other strings and numbers such as 1 give false.
	 */
	static class BooleanDeserializer implements JsonDeserializer<Boolean> {
		@Override
		public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return json.getAsBoolean();
		}
	}
}
