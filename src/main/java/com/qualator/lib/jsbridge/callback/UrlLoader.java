/*
 * Single-method URL loading contract shared by the bridge handler and result callback interfaces.
 */
package com.qualator.lib.jsbridge.callback;

public interface UrlLoader {

    void loadUrl(String url);
}
