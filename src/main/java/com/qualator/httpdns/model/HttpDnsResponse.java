package com.qualator.httpdns.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Body and headers of one HTTP DNS answer; header names are matched ignoring case.
 */
public class HttpDnsResponse {
    private String responseStr;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public String getResponseStr() {
        return responseStr;
    }

    public void setResponseStr(String responseStr) {
        this.responseStr = responseStr;
    }

    public void addResponseHeader(String name, String value) {
        if (name != null) {
            headers.put(name, value);
        }
    }

    public String getResponseHeader(String name) {
        return headers.get(name);
    }
}
