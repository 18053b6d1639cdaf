// Stand-in for Google Play services' Status.
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * This stub makes up the message from the code; Play Services returns null when a Status is
     * built from a code alone.
     */
    public String getStatusMessage() {
        return statusCode == 0 ? "SUCCESS" : "ERROR " + statusCode;
    }
}
