package com.koudai.jsbridge;

/**
 * Stand-in for the maker's page-bridge plugin marker (its library can't be had here). A plugin
 * class implements it and offers pages its public static methods of the form
 * name(WebView, JSONObject params, JsCallback); see PluginRegistry and view.WDWebView.
 */
public interface IInject {
}
