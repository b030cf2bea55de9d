/*
 * Implements the database reference over the realtime database's REST interface, using Retrofit
 * and Gson. Each operation maps a node path onto "{path}.json" and sends the stored auth token as
 * the auth query parameter. The asynchronous variants enqueue the call and report through the
 * caller's callback, while addValue and setValue without a callback block on execute(). Writes
 * other than update run the value through FirebaseDatabase.convertValueForWrite with the timestamp
 * name first, and reads turn Gson's generic result into the requested type. Non-2xx responses are
 * reported as a ServerError built from the error body.
 */
package com.jalbevio.commons.server.firebase.database;

import com.jalbevio.commons.server.ServerError;
import com.jalbevio.commons.server.Service;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.robovm.pods.Callback1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class FirebaseRESTDatabaseReference extends Service<FirebaseRESTDatabaseReference.API>
		implements FirebaseDatabaseReference {
	private static final String APP_TYPE_HEADER = "application-type";
	private static final String REST_TYPE = "REST";

	/**
	 * Set through setAuthToken and read at each request; while it is null, Retrofit leaves the
	 * auth query parameter out.
	 */
	private String authToken;

	protected FirebaseRESTDatabaseReference (String databaseUrl) {
		super();

		// Builds the API proxy against the database URL; every request carries the
		// application-type header with value REST, and bodies are converted with Gson.
		this.getServiceBuilder().baseUrl(databaseUrl).
				addHeader(APP_TYPE_HEADER, REST_TYPE).useGsonConverter().build(
				API.class);
	}

	/**
	 * Blocks the calling thread. Returns the name field of the POST reply, which is the key of the
	 * new child. Returns null when the status is an error, the body lacks that field, or an
	 * IOException is thrown, in which case the stack trace is printed.
	 */
	@Override
	public <T> String addValue (String path, T value, String timestampName) {
		try {
			Map<String, Object> result = null;
			Response<Map<String, Object>> response = this.api.addValue(
					path, FirebaseDatabase.convertValueForWrite(this.gson, value,
							timestampName), this.authToken).execute();
			if (response.isSuccessful()) {
				result = response.body();
				if (result != null && result.containsKey("name")) {
					return result.get("name").toString();
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}


	@Override
	public void deleteValue (String path, Callback1<Throwable> callback) {
		this.api.deleteValue(path, this.authToken).
				enqueue(new Callback<Void>() {
					@Override
					public void onFailure (Call<Void> call, Throwable t) {
						if (callback != null) {
							callback.invoke(t);
						}
					}

					@Override
					public void onResponse (Call<Void> call, Response<Void> response) {
						if (callback != null) {
							if (response.isSuccessful()) {
								callback.invoke(null);
							} else {
								callback.invoke(new ServerError(response.errorBody()));
							}
						}
					}
				});
	}

	@Override
	public <T> void getValue (String path, Class<T> type, FirebaseDataResponse<T> callback) {
		this.api.getValue(path, this.authToken).
				enqueue(new Callback<Object>() {
					@Override
					public void onFailure (Call<Object> call, Throwable t) {
						callback.onResponse(null, t);
					}

					@Override
					public void onResponse (Call<Object> call, Response<Object> response) {
						if (response.isSuccessful()) {
							Object rawValue = response.body();
							// A missing node arrives as a null body and is reported as a null
							// value with no error.
							if (rawValue == null) {
								callback.onResponse(null, null);
							} else if (rawValue.getClass() == type) {
								callback.onResponse((T) rawValue, null);
							} else {
								String json = gson.toJson(rawValue);
								T value = gson.fromJson(json, type);
								callback.onResponse(value, null);
							}
						} else {
							callback.onResponse(null,
									new ServerError(response.errorBody()));
						}
					}
				});
	}

	@Override
	public <T> void query (String path, FirebaseDatabaseQuery query, Class<T> type,
	                       FirebaseDataResponse<Map<String, T>> callback) {
		Map<String, String> queryParams = (query != null) ? query.getQueryParams() :
				null;

		this.api.query(path, queryParams, this.authToken).
				enqueue(new Callback<Object>() {
					@Override
					public void onFailure (Call<Object> call, Throwable t) {
						callback.onResponse(null, t);
					}

					@Override
					public void onResponse (Call<Object> call, Response<Object> response) {
						if (response.isSuccessful()) {
							Object rawValue = response.body();
							if (rawValue == null) {
								callback.onResponse(null, null);
							} else {
								String json = gson.toJson(rawValue);
								// Children come back keyed by name, so the body is read as
								// Map<String, T> through QueryResultType, with each child value
								// converted to type.
								Map<String, T> value = gson.fromJson(
										json, new QueryResultType(type));
								callback.onResponse(value, null);
							}
						} else {
							callback.onResponse(null,
									new ServerError(response.errorBody()));
						}
					}
				});
	}

	@Override
	public void setAuthToken (String authToken) {
		this.authToken = authToken;
	}

	/**
	 * Blocks on the PUT. Returns true only for a 2xx response, and false on an error status or an
	 * IOException.
	 */
	@Override
	public <T> boolean setValue (String path, T value, String timestampName) {
		try {
			Response<Void> response = this.api.setValue(path,
					FirebaseDatabase.convertValueForWrite(this.gson, value,
							timestampName), this.authToken).execute();
			return response.isSuccessful();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}


	@Override
	public void updateValue (String path, Map<String, Object> value, String timestampName,
	                         Callback1<Throwable> callback) {
		// Adds the timestamp entry to the caller's own map, so the map must be mutable and still
		// holds the entry after the call.
		if (timestampName != null) {
			value.put(timestampName, FirebaseDatabaseServerTimestamp.getInstance());
		}

		this.api.updateValue(path, value, this.authToken).
				enqueue(new Callback<Void>() {
					@Override
					public void onFailure (Call<Void> call, Throwable t) {
						if (callback != null) {
							callback.invoke(t);
						}
					}

					@Override
					public void onResponse (Call<Void> call, Response<Void> response) {
						if (callback != null) {
							if (response.isSuccessful()) {
								callback.invoke(null);
							} else {
								callback.invoke(new ServerError(response.errorBody()));
							}
						}
					}
				});
	}

	/**
	 * Asynchronous form of setValue, with the same callback rules as deleteValue.
	 */
	@Override
	public <T> void setValue (String path, T value, String timestampName,
	                          Callback1<Throwable> callback) {
		this.api.setValue(path, FirebaseDatabase.convertValueForWrite(this.gson,
				value, timestampName), this.authToken).enqueue(new Callback<Void>() {
			@Override
			public void onFailure (Call<Void> call, Throwable t) {
				if (callback != null) {
					callback.invoke(t);
				}
			}

			@Override
			public void onResponse (Call<Void> call, Response<Void> response) {
				if (callback != null) {
					if (response.isSuccessful()) {
						callback.invoke(null);
					} else {
						callback.invoke(new ServerError(response.errorBody()));
					}
				}
			}
		});
	}

	/**
	 * Asynchronous form of addValue: the callback gets the new child's name, null with no error
	 * when the body has no name, or the failure.
	 */
	@Override
	public <T> void addValue (String path, T value, String timestampName,
	                          FirebaseDataResponse<String> callback) {
		this.api.addValue(path, FirebaseDatabase.convertValueForWrite(this.gson,
				value, timestampName), this.authToken).
				enqueue(new Callback<Map<String, Object>>() {
					@Override
					public void onFailure (Call<Map<String, Object>> call, Throwable t) {
						if (callback != null) {
							callback.onResponse(null, t);
						}
					}

					@Override
					public void onResponse (Call<Map<String, Object>> call,
					                        Response<Map<String, Object>> response) {
						if (callback != null) {
							if (response.isSuccessful()) {
								Map<String, Object> result = response.body();
								if (result != null && result.containsKey("name")) {
									callback.onResponse(
											result.get("name").toString(),
											null);
								} else {
									callback.onResponse(null, null);
								}
							} else {
								callback.onResponse(null,
										new ServerError(response.errorBody()));
							}
						}
					}
				});
	}

	/**
	 * Retrofit endpoints. encoded = true keeps the slashes in a path such as "users/42", so it
	 * becomes users/42.json rather than one escaped segment. print=silent on PUT and PATCH asks
	 * the server for an empty reply, hence Call<Void>.
	 */
	interface API {
		@GET("{path}.json")
		Call<Object> getValue (
				@Path(value = "path", encoded = true) String path,
				@Query("auth") String authToken);


		@GET("{path}.json")
		Call<Object> query (
				@Path(value = "path", encoded = true) String path,
				@QueryMap Map<String, String> query, @Query("auth") String authToken);


		@POST("{path}.json")
		Call<Map<String, Object>> addValue (
				@Path(value = "path", encoded = true) String path,
				@Body Object value, @Query("auth") String authToken);


		@PUT("{path}.json?print=silent")
		Call<Void> setValue (
				@Path(value = "path", encoded = true) String path,
				@Body Object value, @Query("auth") String authToken);


		@PATCH("{path}.json?print=silent")
		Call<Void> updateValue (
				@Path(value = "path", encoded = true) String path,
				@Body Map<String, Object> value, @Query("auth") String authToken);


		@DELETE("{path}.json")
		Call<Void> deleteValue (
				@Path(value = "path", encoded = true) String path,
				@Query("auth") String authToken);
	}

	/**
	 * Describes Map<String, type> at runtime, because a type argument that arrives as a Class
	 * parameter cannot be written as a type literal. Gson uses it to convert each child value to
	 * type.
	 */
	private static class QueryResultType implements ParameterizedType {
		private final Type[] typeArguments;

		private QueryResultType (Class<?> type) {
			this.typeArguments = new Type[] { String.class, type };
		}

		@Override
		public Type[] getActualTypeArguments () {
			return typeArguments;
		}

		@Override
		public Type getOwnerType () {
			// Map is a top-level interface, so it has no owner type.
			return null;
		}

		@Override
		public Type getRawType () {
			return Map.class;
		}
	}
}
