/*
 * Serializable holder of code, sub-code, message and description for one response, built either by
 * ServiceFactory for client-side errors or field by field through the no-arg constructor and
 * setters; toString prints all four fields for logs.
 */
package com.jalnelix.vap.android;

import java.io.Serializable;

/**
 * The "status" of a response: code 0 is success; client-side failures use negative codes.
 */
public class Status implements Serializable {
    /**
     * Package-private, so classes in this package can read and write them directly.
     */
    int code;
    int subCode;
    String message;
    String description;

    public Status() {
    }

    /**
     * Sets subCode to 0, as the -110003 status built by ServiceFactory does.
     */
    public Status(int code, String message, String description) {
        this(code, 0, message, description);
    }

    public Status(int code, int subCode, String message, String description) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "Status{code=" + code + ", subCode=" + subCode + ", message='" + message
                + "', description='" + description + "'}";
    }
}
