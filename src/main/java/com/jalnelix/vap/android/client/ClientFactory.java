package com.jalnelix.vap.android.client;

import com.jalnelix.vap.android.http.ApiClient;

import okhttp3.OkHttpClient;

/**
 * Makes the ApiClient VapClient sends with when none was set.
 */
public interface ClientFactory {
    ApiClient create();

    ClientFactory DEFAULT = new ClientFactory() {
        @Override
        public ApiClient create() {
            return new ApiClient(new OkHttpClient());
        }
    };
}
