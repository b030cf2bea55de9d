package com.jalbevio.commons.server.firebase;

/**
 * Receives the result of a Firebase call: the value, or the error that ended the call (both may
 * be null when there is no value).
 */
public interface FirebaseDataResponse<T> {
    /**
     * A null value with a null error means success without a value.
     */
    void onResponse(T value, Throwable error);
}
