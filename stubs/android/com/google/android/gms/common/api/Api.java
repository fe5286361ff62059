// Stands in for Google Play services' Api (names an API for GoogleApiClient.Builder.addApi).
// Plain stand-in: no Google Play services on this host.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
