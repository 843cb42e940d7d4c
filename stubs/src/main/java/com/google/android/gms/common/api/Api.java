package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API key (see GoogleApiClient): names the API a client was
 * built for.
 */
public final class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
