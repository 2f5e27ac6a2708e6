package com.google.android.gms.common.api;

/**
 * Stand-in for Play Services' Api: names an API that a GoogleApiClient may use.
 */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
