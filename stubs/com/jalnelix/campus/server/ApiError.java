package com.jalnelix.campus.server;

/**
 * Part of the campus backend stand-in: a call's non-zero status.
 */
public class ApiError extends Exception {
    final int code;
    final int subCode;
    final String description;

    public ApiError(int code, int subCode, String message, String description) {
        super(message);
        this.code = code;
        this.subCode = subCode;
        this.description = description;
    }
}
