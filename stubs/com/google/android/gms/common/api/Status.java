/*
 * Stand-in for Google Play services' Status (GoogleApiClient era), written for this project from its
 * callers; not Google's code. Code 0 is success; the stand-in uses 4002 (snapshot contents
 * unavailable), 4004 (snapshot conflict) and its own failure codes.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
