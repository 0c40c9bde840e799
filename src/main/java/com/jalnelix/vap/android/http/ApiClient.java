/*
 * Sends one HttpRequest as a blocking OkHttp POST and wraps status code, headers and body in a
 * VapException whatever the HTTP status; only an IOException becomes a thrown ApiException with
 * code -110002. The OkHttpClient can be swapped at any time, and volatile makes the new one
 * visible to other threads.
 */
package com.jalnelix.vap.android.http;

import com.jalnelix.vap.android.ApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Executes an HttpRequest as a synchronous OkHttp POST.
 */
public class ApiClient {
    private volatile OkHttpClient okHttpClient;

    public ApiClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public VapException execute(HttpRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        String contentType = null;
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
            // The content-type header is matched case-insensitively and also becomes the body's
            // media type; without one the body is sent with no media type.
            if ("content-type".equalsIgnoreCase(header.getKey())) contentType = header.getValue();
        }
        builder.post(RequestBody.create(contentType == null ? null : MediaType.parse(contentType), request.getBody()));
        Call call = okHttpClient.newCall(builder.build());
        // A timeout of zero or less leaves the client's own timeouts in place; a positive one
        // bounds the whole call in milliseconds.
        if (request.getTimeout() > 0) {
            call.timeout().timeout(request.getTimeout(), TimeUnit.MILLISECONDS);
        }
        try (Response response = call.execute()) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            return new VapException(response.code(), headers, response.body() == null ? null : response.body().bytes());
        } catch (IOException e) {
            throw new ApiException(-110002, String.format("io error %s", e.getMessage()));
        }
    }
}
