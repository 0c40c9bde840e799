package com.koudai.download;

/** Stand-in for the maker's download options: WIFI_ONLY runs a download only while on wifi. */
public enum DownloadOption {
    WIFI_ONLY
}
