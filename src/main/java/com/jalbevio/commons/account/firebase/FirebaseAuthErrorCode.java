/*
 * Numeric codes that AndroidFirebaseAccountService attaches to a ServerError for recognised
 * FirebaseAuth exception types.
 */
package com.jalbevio.commons.account.firebase;

public final class FirebaseAuthErrorCode {
    public static final int EMAIL_ALREADY_IN_USE = 17007;
    public static final int INVALID_CREDENTIALS = 17004;
    public static final int REQUIRES_RECENT_LOGIN = 17014;
}
