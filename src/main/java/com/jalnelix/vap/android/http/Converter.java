package com.jalnelix.vap.android.http;

/**
 * Sends a built request and returns its raw response.
 */
public interface Converter {
    VapException execute(HttpRequest request);
}
