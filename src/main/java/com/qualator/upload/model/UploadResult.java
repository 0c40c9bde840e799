package com.qualator.upload.model;

/**
 * An uploaded file: the address it is served from, which the app stores (logos, item pictures).
 */
public class UploadResult {
    public String url;

    public String getSchemeUrl() {
        return url;
    }
}
