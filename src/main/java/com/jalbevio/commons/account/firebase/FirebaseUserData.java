/*
 * Mutable holder that the account services fill after login or registration.
 */
package com.jalbevio.commons.account.firebase;

public class FirebaseUserData {
    public String uid;
    public String email;
    public String name;
    public String token;
}
