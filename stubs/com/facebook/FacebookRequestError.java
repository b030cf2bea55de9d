/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-core), whose servers cannot be
 * reached here; this is not Meta's code. A plain sign-in: see login/LoginManager.
 */
package com.facebook;

/** Why a GraphRequest failed, and how the app may recover. */
public final class FacebookRequestError {
    private final Category category;
    private final String errorMessage;
    private final String errorUserMessage;
    private final String errorRecoveryMessage;

    FacebookRequestError(Category category, String errorMessage, String errorUserMessage, String errorRecoveryMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
        this.errorRecoveryMessage = errorRecoveryMessage;
    }

    public Category getCategory() {
        return category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }

    public String getErrorRecoveryMessage() {
        return errorRecoveryMessage;
    }

    public enum Category {
        LOGIN_RECOVERABLE,
        OTHER,
        TRANSIENT
    }
}
