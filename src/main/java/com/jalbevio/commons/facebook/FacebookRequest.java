/*
 * Carries one request's path, HTTP method, parameters and listener to the platform service; the
 * nested Builder fills a single instance it creates up front, and build() returns that instance.
 */
package com.jalbevio.commons.facebook;

import java.util.Map;

/**
 * One Graph API request. Fields are set through Builder; a request without an HTTP method is sent
 * as GET.
 */
public class FacebookRequest {
    private String path;

    public String getPath() {
        return path;
    }

    private String httpMethod = "GET";

    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * Null unless the Builder sets it; the map passed in is kept as is, not copied.
     */
    private Map<String, String> parameters;

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Null unless the Builder sets one.
     */
    private FacebookRequestListener listener;

    public FacebookRequestListener getListener() {
        return listener;
    }

    public static class Builder {
        private final FacebookRequest request = new FacebookRequest();

        /**
         * Repeated calls return the same object, so Builder calls made after build() still change
         * it.
         */
        public FacebookRequest build() {
            return request;
        }

        public Builder httpMethod(String httpMethod) {
            request.httpMethod = httpMethod;
            return this;
        }

        public Builder listener(FacebookRequestListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            request.parameters = parameters;
            return this;
        }

        public Builder path(String path) {
            request.path = path;
            return this;
        }
    }
}
