package com.koudai.download;

/** Stand-in for the maker's download callback: the end of a download, ok or not, and the file's path. */
public interface DownloadCallback {
    void onComplete(boolean success, String path);
}
