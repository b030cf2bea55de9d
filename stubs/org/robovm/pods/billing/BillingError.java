/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a billing error with its kind. */
package org.robovm.pods.billing;

public class BillingError {

    public enum ErrorType {
        UNKNOWN,
        UNAVAILABLE,
        NETWORK,
        DISCONNECT,
        PRODUCTS_NOT_REQUESTED,
        PRODUCT_ALREADY_OWNED,
        UNKNOWN_PRODUCT_IDENTIFIER,
        TRANSACTION_VERIFICATION_FAILED,
        ALREADY_REQUESTING_PRODUCTS,
        ALREADY_RESTORING
    }

    private final ErrorType errorType;
    private final String message;
    private final Throwable cause;

    public BillingError(ErrorType errorType) {
        this(errorType, null, null);
    }

    public BillingError(String message) {
        this(ErrorType.UNKNOWN, message, null);
    }

    public BillingError(ErrorType errorType, String message) {
        this(errorType, message, null);
    }

    public BillingError(ErrorType errorType, Throwable cause) {
        this(errorType, null, cause);
    }

    public BillingError(ErrorType errorType, String message, Throwable cause) {
        this.errorType = errorType != null ? errorType : ErrorType.UNKNOWN;
        this.message = message;
        this.cause = cause;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * The message given, else the cause's message, else null.
     */
    public String getMessage() {
        if (message != null) return message;
        return cause != null ? cause.getMessage() : null;
    }

    @Override
    public String toString() {
        String text = getMessage();
        return "BillingError[" + errorType + (text != null ? ": " + text : "") + "]";
    }
}
