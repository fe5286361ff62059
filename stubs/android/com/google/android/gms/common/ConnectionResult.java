// Stands in for Google Play services' ConnectionResult. Plain stand-in: no Google Play services
// on this host (the stand-in GoogleApiClient always connects, so it is never handed out).
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
