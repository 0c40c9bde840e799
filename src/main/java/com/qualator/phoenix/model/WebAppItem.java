package com.qualator.phoenix.model;

/**
 * One web app of "hybridInfo": its name and version, and for an online one the zip's URL and md5.
 */
public class WebAppItem {
    public String appName;
    public String version;
    public String url;
    public String md5;
}
