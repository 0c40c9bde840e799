/*
 * Value handed from request building to the Converter: URL, headers and timeout are fixed at
 * construction, while rawBody, the JSON before compression, and body, the bytes sent, both have
 * setters so a step can replace them later.
 */
package com.jalnelix.vap.android.http;

import java.util.Map;

/**
 * One call as it goes on the wire: the raw JSON body is kept beside the (gzipped) bytes sent.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, String> headers;
    private byte[] rawBody;
    private byte[] body;
    private final int timeout;

    public HttpRequest(String url, Map<String, String> headers, byte[] rawBody, byte[] body, int timeout) {
        this.url = url;
        this.headers = headers;
        this.rawBody = rawBody;
        this.body = body;
        this.timeout = timeout;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getRawBody() {
        return rawBody;
    }

    public void setRawBody(byte[] rawBody) {
        this.rawBody = rawBody;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * Milliseconds; ApiClient applies it only when it is positive.
     */
    public int getTimeout() {
        return timeout;
    }
}
