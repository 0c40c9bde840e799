/*
 * Carries one call's outcome: ApiClient fills code, headers and body, while the request, result
 * text and parsed status are attached through setters. ServiceFactory uses the no-arg form for
 * client-side errors, leaving code 0 and body null.
 */
package com.jalnelix.vap.android.http;

import com.jalnelix.vap.android.Status;

import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP response of one call, with the request that produced it and the parsed status; on a
 * failure it is handed to the callback together with that status.
 */
public class VapException extends Exception {
    private HttpRequest request;
    private int code;
    private byte[] body;
    /**
     * Case-insensitive ordering lets getHeader("Content-Type") find a header stored as
     * "content-type".
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private String result;
    private Status status;

    public VapException() {
    }

    public VapException(int code, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.body = body;
        // A null map leaves the headers empty, so getHeader then returns null.
        if (headers != null) this.headers.putAll(headers);
    }

    public HttpRequest getRequest() {
        return request;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Guards against a null request, as on the no-arg path.
        return "VapException{url=" + (request == null ? null : request.getUrl()) + ", code=" + code
                + ", status=" + status + ", result=" + result + "}";
    }
}
