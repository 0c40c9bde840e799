/*
 * A JS bridge method that lets a page set the URL behind the browser's help menu and then reports
 * the outcome through the callback.
 */
package com.jalnelix.campus.browser.plugin;

import android.content.Context;
import android.webkit.WebView;

import com.koudai.jsbridge.IInject;
import com.koudai.jsbridge.JsCallback;
import com.jalnelix.campus.browser.BrowserActivity;

import org.json.JSONObject;

/**
 * 开放web容器相关拉起
 */
public class Menu implements IInject {

    /**
     * h5显示帮助按钮，传入url用于帮助按钮拉起页面
     */
    public static void showHelp(final WebView view, final JSONObject params, final JsCallback callback) {
        // optString gives an empty string when "url" is missing, so a missing value is still
        // passed on.
        String url = params.optString("url");
        boolean success = false;
        Context context = view.getContext();
        // The URL is stored only when the view belongs to a BrowserActivity. Any other context
        // leaves success false, and the callback gets an error message that includes the URL.
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).setHelpMenuUrl(url);
            success = true;
        }

        // Both success and failure send this empty JSON object.
        JSONObject result = new JSONObject();
        try {
            callback.invoke(success, success ? "" : "error happend url:" + url, result);
        } catch (JsCallback.JsCallbackException e) {
            e.printStackTrace();
        }
    }


}
