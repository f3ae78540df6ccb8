/*
 * Pairs a status code with an optional message. RESULT_INTERNAL_ERROR uses INTERNAL_ERROR with no
 * message, and only the code has a getter.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final Status RESULT_INTERNAL_ERROR = new Status(CommonStatusCodes.INTERNAL_ERROR, null);
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
