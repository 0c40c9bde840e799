package com.koudai.jsbridge.longclick;

/** Stand-in for the maker's long-press callback of WDWebView: a long press on an image, then its URL. */
public interface LongClickCallback {
    void onLongClick();

    void onImageUrl(String imageUrl);
}
