/*
 * Wraps two cloud-function calls for account data: queryUser posts the current user id plus a key,
 * operator and value condition to the "queryUser" function, and deleteUser posts the current user
 * id to "removeUserData". Request bodies are field-only classes built with Lombok all-args
 * constructors, and results go to the caller's FirebaseDataResponse handler.
 */
package com.jalbevio.commons.account.firebase.firestore;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.account.AbstractAccountData;
import com.jalbevio.commons.account.AuthenticationData;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;
import com.jalbevio.commons.server.firebase.FirebaseDataResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.AllArgsConstructor;

@SuppressWarnings("ALL")
public final class FirebaseFirestoreAccountFunctions {

    public static void queryUser(String queryKey, String queryOperator, String queryValue, FirebaseDataResponse<QueryUserResponse> rh) {
        String userId = AuthenticationData.getInstance().getUserId();
        // When no user id is stored yet, the literal "New User" is sent in place of an id.
        if (userId == null) {
            userId = "New User";
        }
        // Builds QueryUserResponse parameterized with the configured account class as a reflective
        // Type, so data is deserialized as the app's concrete account subclass.
        Type responseType = TypeToken.getParameterized(QueryUserResponse.class, AppConfig.getInstance().getAccountClass()).getType();
        FirebaseCloudFunctions.getInstance().postFunction("queryUser", new QueryUserBody(userId, queryKey, queryOperator, queryValue), responseType, rh);
    }

    public static void deleteUser(FirebaseDataResponse<String> rh) {
        String userId = AuthenticationData.getInstance().getUserId();
        
        // Without an id, the handler is called at once with a null result and an
        // IllegalArgumentException, and nothing is posted.
        if (userId == null) {
            rh.onResponse(null, new IllegalArgumentException("userId == null"));
        } else {
            FirebaseCloudFunctions.getInstance().postFunction("removeUserData", new DeleteUserBody(userId), String.class, rh);
        }
    }

    @AllArgsConstructor
    private static class QueryUserBody {
        public String userId;
        public String queryKey;
        public String queryOperator;
        public String queryValue;
    }

    @AllArgsConstructor
    private static class DeleteUserBody {
        public String userId;
    }
    
    /**
     * Holds a query result: the matched user's document id and its account data.
     */
    public static class QueryUserResponse<T extends AbstractAccountData> {
        public String id;
        public T data;
    }
}
