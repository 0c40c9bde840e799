/*
 * Failure raised inside the request pipeline, holding a numeric code with an optional sub-code and
 * description beside the message; ApiClient throws it with code -110002 when the HTTP call fails
 * with an IOException.
 */
package com.jalnelix.vap.android;

/**
 * Unchecked, so interceptors can throw it through OkHttp's chain.
 */
public class ApiException extends RuntimeException {
    private final int code;
    private final int subCode;
    private final String description;

    /**
     * Leaves subCode at 0 and description null.
     */
    public ApiException(int code, String message) {
        this(code, 0, message, null);
    }

    public ApiException(int code, int subCode, String message, String description) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getDescription() {
        return description;
    }
}
