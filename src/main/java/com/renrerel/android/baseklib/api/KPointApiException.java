/*
 * Carries a KPointErrorCode in an unchecked exception; both shorter constructors pass through the
 * three-argument one, which hands description and cause to RuntimeException.
 */
package com.renrerel.android.baseklib.api;

/**
 * Unchecked exception thrown by the KPoint library; carries a {@link KPointErrorCode}.
 */
public class KPointApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private KPointErrorCode errorCode;

    public KPointApiException(String message) {
        // A bare message is tagged UNKNOWN (code 1000), with no cause.
        this(KPointErrorCode.UNKNOWN, message, null);
    }

    public KPointApiException(KPointErrorCode errorCode) {
        // The code's description becomes the exception message.
        this(errorCode, errorCode.getDescription(), null);
    }

    public KPointApiException(KPointErrorCode errorCode, String description, Throwable cause) {
        super(description, cause);
        this.errorCode = errorCode;
    }

    public KPointErrorCode getErrorCode() {
        return errorCode;
    }
}
