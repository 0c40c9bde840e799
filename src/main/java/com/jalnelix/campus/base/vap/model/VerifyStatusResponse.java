/*
 * Serializable result of the name-verification call: a status code, a description and a redirect
 * URL, with a field-by-field toString.
 */
package com.jalnelix.campus.base.vap.model;

import java.io.Serializable;

public class VerifyStatusResponse implements Serializable {

    public String desc;
    public String redirectUrl;
    public int status;

    @Override
    public String toString() {
        return "VerifyStatusResponse{" +
                "desc='" + desc + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", status=" + status +
                '}';
    }
}
