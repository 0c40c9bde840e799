package com.qualator.upload.model;

/**
 * Why an upload failed: the HTTP code (-1 without an answer) and a message.
 */
public class Status {
    public final int code;
    public final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
