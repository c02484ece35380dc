/*
 * Library exception that carries a KPointErrorCode. Every constructor funnels into the
 * three-argument one, which passes code, description and cause to KPointApiException and also
 * keeps the code locally for getErrorCode. The message-only and cause-only forms use
 * KPointErrorCode.UNKNOWN, and the cause-only form has an empty description.
 */
package com.renrerel.mobile.android.maulib.api;

import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;

public class MauLibException extends KPointApiException {
    private static final long serialVersionUID = 1L;
    private KPointErrorCode errcode;

    /**
     * Constructs a new MauLibException.
     *
     * @param message the detail message
     */
    public MauLibException(String message) {
        this(KPointErrorCode.UNKNOWN, message, null);
    }

    @Override
    public KPointErrorCode getErrorCode() {
        return errcode;
    }

    public MauLibException(KPointErrorCode kPointErrorCode) {
        // The description is taken from the error code itself.
        this(kPointErrorCode, kPointErrorCode.getDescription(), null);
    }

    public MauLibException(KPointErrorCode kPointErrorCode, String description,
                           Throwable ex) {
        super(kPointErrorCode, description, ex);
        errcode = kPointErrorCode;
    }

    public MauLibException(Throwable cause) {
        this(KPointErrorCode.UNKNOWN, "", cause);
    }

    public MauLibException(KPointErrorCode errcode, String description) {
        this(errcode, description, null);
    }
}
