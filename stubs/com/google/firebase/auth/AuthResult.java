/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be reached
 * here; this is not Google's code. The result of a sign-in or of creating a user.
 */
package com.google.firebase.auth;

public interface AuthResult {
    /**
     * Firebase's AuthResult also has getCredential and getAdditionalUserInfo.
     */
    FirebaseUser getUser();
}
