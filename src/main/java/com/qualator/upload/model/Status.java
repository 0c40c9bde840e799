package com.qualator.upload.model;

/**
 * Why an upload failed: the HTTP code (-1 when no answer came) and a message.
 */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
