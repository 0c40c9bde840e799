package com.koudai.jsbridge.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.koudai.jsbridge.IInject;
import com.koudai.jsbridge.InjectedChromeClient;
import com.koudai.jsbridge.JsCallback;
import com.koudai.jsbridge.PluginRegistry;
import com.koudai.jsbridge.longclick.LongClickCallback;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Stand-in for the maker's bridged WebView (its library can't be had here). JavaScript is on and
 * a JavascriptInterface named "WDJSBridge" carries page calls: injectBridge() defines, for each
 * plugin in PluginRegistry, a JS object of that name whose functions take (params, callback), e.g.
 * Menu.showHelp({url: u}, function (r) {...}); the call runs the plugin's static method
 * (WebView, JSONObject, JsCallback) on the UI thread and its JsCallback answer reaches the page's
 * callback as {success, msg, data}. Once the objects exist the page gets a "WDJSBridgeReady"
 * event. A long press on an image goes to the LongClickCallback with the image's URL; activity
 * results go to the chrome client's file chooser.
 */
public class WDWebView extends WebView {
    private static final String TAG = "WDWebView";
    private InjectedChromeClient chromeClient;

    public WDWebView(Context context) {
        super(context);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "WDJSBridge");
    }

    public void setInjectedChromeClient(InjectedChromeClient client) {
        chromeClient = client;
        setWebChromeClient(client);
    }

    public void setWDWebViewLongclickCallback(final LongClickCallback callback) {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HitTestResult hit = getHitTestResult();
                if (callback == null || hit == null || (hit.getType() != HitTestResult.IMAGE_TYPE
                        && hit.getType() != HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                    return false;
                }
                callback.onLongClick();
                callback.onImageUrl(hit.getExtra());
                return true;
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Context context) {
        if (chromeClient != null) {
            chromeClient.onFileChooserResult(requestCode, resultCode, data);
        }
    }

    /** Defines the registered plugins' JS objects in the current page (again only if the page lost them). */
    public void injectBridge() {
        StringBuilder js = new StringBuilder("(function(){if(window.__wdjsb)return;var b=window.__wdjsb={n:0,f:{},"
                + "call:function(p,m,a,f){var id='';if(typeof f=='function'){id='c'+(++b.n);b.f[id]=f;}"
                + "WDJSBridge.call(p,m,JSON.stringify(a||{}),id);},"
                + "done:function(id,r){var f=b.f[id];delete b.f[id];if(f)f(r);}};");
        for (Map.Entry<String, Class<? extends IInject>> plugin : PluginRegistry.getInstance().plugins().entrySet()) {
            String name = JSONObject.quote(plugin.getKey());
            js.append("var o=window[").append(name).append("]=window[").append(name).append("]||{};");
            for (Method m : plugin.getValue().getMethods()) {
                if (isPluginMethod(m)) {
                    String method = JSONObject.quote(m.getName());
                    js.append("o[").append(method).append("]=function(a,f){b.call(").append(name).append(",")
                            .append(method).append(",a,f);};");
                }
            }
        }
        js.append("document.dispatchEvent(new Event('WDJSBridgeReady'));})();");
        evaluateJavascript(js.toString(), null);
    }

    private static boolean isPluginMethod(Method m) {
        Class<?>[] p = m.getParameterTypes();
        return Modifier.isStatic(m.getModifiers()) && p.length == 3 && p[0] == WebView.class
                && p[1] == JSONObject.class && p[2] == JsCallback.class;
    }

    void dispatch(String plugin, String method, String params, String callbackId) {
        JsCallback callback = new JsCallback(this, callbackId);
        try {
            Class<? extends IInject> cls = PluginRegistry.getInstance().plugins().get(plugin);
            Method m = cls == null ? null : cls.getMethod(method, WebView.class, JSONObject.class, JsCallback.class);
            if (m == null || !isPluginMethod(m)) {
                throw new NoSuchMethodException(plugin + "." + method);
            }
            m.invoke(null, this, TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params), callback);
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.w(TAG, "page call " + plugin + "." + method + " failed", cause);
            try {
                callback.invoke(false, String.valueOf(cause), new JSONObject());
            } catch (JsCallback.JsCallbackException ignored) {
            }
        }
    }

    /** The object pages reach as window.WDJSBridge; its calls arrive on a background thread. */
    private class Bridge {
        @JavascriptInterface
        public void call(final String plugin, final String method, final String params, final String callbackId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatch(plugin, method, params, callbackId);
                }
            });
        }
    }
}
