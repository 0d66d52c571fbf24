// Stand-in for Google Play services' API error (the library is not served to this build).
package com.google.android.gms.common.api;

/**
 * Takes a bare int rather than a Status and has no getStatusCode().
 */
public class ApiException extends Exception {
    public final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": Google Play services not available");
        this.statusCode = statusCode;
    }
}
