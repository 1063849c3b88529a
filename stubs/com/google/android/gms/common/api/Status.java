// Stand-in for Play services' Status: the outcome of a call (code 0 is success) with an optional message.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 counts as success here; the real Status also counts negative codes, such as
        // SUCCESS_CACHE (-1), as success.
        return statusCode == 0;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
