package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Play Services' GoogleApiClient (not served here): it connects to nothing and
 * reports to no server.
 */
public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
