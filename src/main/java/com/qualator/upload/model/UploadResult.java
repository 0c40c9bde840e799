package com.qualator.upload.model;

/**
 * The image service's answer: where the uploaded image is served.
 */
public class UploadResult {
    public String schemeUrl;

    public String getSchemeUrl() {
        return schemeUrl;
    }
}
