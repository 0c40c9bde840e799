/*
 * Reads remote settings from ConfigCenter by key, keeps them in a process-wide in-memory map, and
 * pushes the network and image settings into their libraries. Typed getters call getConfig.
 * getConfig returns a cached non-null value, or fetches one; on the first fetch of a key it also
 * registers a change listener. The listener parses the new value, stores it in the same map and
 * calls applyConfig. applyConfig reads the value back through the typed getters and hands it to
 * VapManager, CoreDNS or ImageConfig. The nested classes give the JSON shapes and the defaults
 * used when getConfig yields null.
 */
package com.jalnelix.campus.base.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.network.vap.core.VapManager;
import com.qualator.wdimage.imagelib.ImageConfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础库ConfigCenter配置
 */
public class WDCampusConfig {

    /**
     * 默认VapManager相关配置
     */
    private static VapConfig vapConfig = new VapConfig();

    /**
     * 默认HttpDns相关配置
     */
    private static HttpDnsConfig httpDnsConfig = new HttpDnsConfig();

    /**
     * 默认图片相关配置
     */
    private static WDImageConfig imageConfig = new WDImageConfig();

    /**
     * 内存缓存
     */
    private static Map<String, Object> cache = new HashMap<>();

    /**
     * 获取Vap配置
     */
    public static VapConfig getVapConfig(Context context){
        // When getConfig yields null, for example on a null context or a fetch that throws, the
        // shared default is returned, with both switches on; so this getter never returns null.
        VapConfig vapConfig = getConfig(context, "vap_android", VapConfig.class);
        if (vapConfig == null) {
            vapConfig = WDCampusConfig.vapConfig;
        }
        return vapConfig;
    }


    /**
     * 获取HttpDns配置
     */
    public static HttpDnsConfig getHttpDnsConfig(Context context){
        // Same fallback as for Vap: a null result becomes the static default, with HttpDns and
        // expired-cache use both on.
        HttpDnsConfig httpDnsConfig = getConfig(context, "httpdns_android", HttpDnsConfig.class);
        if(httpDnsConfig == null){
            httpDnsConfig = WDCampusConfig.httpDnsConfig;
        }
        return httpDnsConfig;
    }

    /**
     * 获取WDImage配置
     */
    public static WDImageConfig  getImageConfig(Context context) {
        // A null result becomes the default, whose android block has webp, client and webview all
        // set to 1.
        WDImageConfig imageConfig = getConfig(context, "imageConfig", WDImageConfig.class);
        if(imageConfig == null){
            imageConfig = WDCampusConfig.imageConfig;
        }
        return imageConfig;
    }

    /**
     * 启动皮肤的desc
     */
    public static String getSplashThemeCode(Context context){
        // No fallback here: callers get null whenever getConfig does, and must handle it.
        return getConfig(context, "splash_theme_code", String.class);
    }

    /**
     * 商品来源文案-发现页
     */
    public static String getCommoditySourceFind(Context context){
        return getConfig(context, "commodity_source_find", String.class);
    }

    /**
     * 商品来源文案-我的采购
     */
    public static String getCommoditySourceMyPurchase(Context context){
        return getConfig(context, "commodity_source_my_purchase", String.class);
    }

    /**
     * 数据中心开关
     */
    public static Boolean getDataCenterSwitcher(Context context) {
        Boolean bool = getConfig(context, "DataCenterSwitcher", Boolean.class);
        // A null result, such as from a failed fetch, maps to false before unboxing, so the switch
        // is off unless it is configured.
        return bool == null ? false : bool;
    }

    /**
     * ConfigCenter获取配置封装
     */
    public static <T> T getConfig(final Context context, final String key, final Class clazz){
        // A null context, key or class, or an empty key, skips both cache and fetch and returns
        // null.
        if(context != null && key != null && key.length() > 0 && clazz != null){

            // One-element array so the anonymous listener can capture the context. It gets the
            // application context where one exists, so the listener that outlives this call does
            // not hold an Activity. A non-Activity context with no application context is kept as
            // is.
            final Context[] listenerContext = new Context[1];
            if(context instanceof Activity) {
                listenerContext[0] = context.getApplicationContext();
            }else{
                Context appContext = context.getApplicationContext();
                if (appContext != null) {
                    listenerContext[0] = appContext;
                } else {
                    listenerContext[0] = context;
                }
            }

            // A cache hit only counts for a non-null value. A key cached as null falls through and
            // is fetched again on each call, but its listener is not registered again because the
            // key is already present.
            if(cache.containsKey(key)){
                Object value = cache.get(key);
                if(value != null){
                    return (T)value;
                }
            }

            try {
                final Object object = ConfigCenter.getInstance().fetch(key, clazz);
                if(!cache.containsKey(key)){
                    ConfigCenter.getInstance().addListener(key, new ConfigCenter.ConfigListener() {
                        // Runs on each remote change. Strings and Booleans are cast and stored
                        // directly; any other class is parsed from the JSON string into clazz, and
                        // a null parse result keeps the old entry. The cache is written before
                        // applyConfig, because applyConfig reads the value back through the
                        // getters. A failed cast or parse is printed and the old value stays.
                        @Override public void onChanged(String key, Object o) {
                            if(o != null) {
                                try {
                                    if (clazz == String.class) {
                                        cache.put(key, (String) o);
                                        applyConfig(listenerContext[0], key);
                                    } else if (clazz == Boolean.class || clazz == boolean.class) {
                                        cache.put(key, (Boolean) o);
                                        applyConfig(listenerContext[0], key);
                                    } else {
                                        Object object = JSON.parseObject((String) o, clazz);
                                        if(object != null){
                                            cache.put(key, object);
                                            applyConfig(listenerContext[0], key);
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // Stores the fetched value, null included. This also marks the key so later calls
                // skip adding another listener.
                cache.put(key, object);
                return (T)object;
            } catch (Exception e) {
                // A failed fetch returns null without caching or registering, so the next call
                // fetches again and may add the listener then.
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * 应用配置
     */
    public static void applyConfig(Context context, String key){
        // The typed getters return the just-cached value or their defaults, so none of the three
        // branches gets a null config object. Keys other than these three are ignored, and
        // exceptions from the libraries are printed and swallowed.
        if(context != null && key != null && key.length() > 0){
            try{
                if("vap_android".equals(key)){
                    VapConfig vapConfig = getVapConfig(context);
                    VapManager.getInstance().getConfiguration().setHpackEnabled(vapConfig.hPack);
                    VapManager.getInstance().setInterceptEnabled(vapConfig.webViewIntercept);
                }else if("httpdns_android".equals(key)){
                    HttpDnsConfig httpDnsConfig = getHttpDnsConfig(context);
                    CoreDNS.getInstance().setEnableHttpDns(httpDnsConfig.enable);
                    CoreDNS.getInstance().setUseExpiredCache(httpDnsConfig.ttlExpired);
                }else if("imageConfig".equals(key)){
                    WDImageConfig imageConfig = getImageConfig(context);
                    WDImageConfig.AndroidImageConfig androidImageConfig = imageConfig.android;
                    if(androidImageConfig != null){
                        String format = null;
                        // Webp is requested only when the flag is exactly 1 and the device is
                        // above API 16. Flag 1 on API 16 gives a null format, and so does flag 0
                        // on API 21. The client switch is on only for value 1; any other number
                        // turns it off.
                        if(androidImageConfig.webpFormat == 1){
                            format = "webp";
                        }
                        if(Build.VERSION.SDK_INT <= 16){
                            format = null;
                        }
                        boolean bEnabled = false;
                        if(androidImageConfig.clientType == 1){
                            bEnabled = true;
                        }
                        ImageConfig.getInstance().setImageFormat(format);
                        ImageConfig.getInstance().setClientEnabled(bEnabled);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * VapManager配置
     */
    public static class VapConfig implements Serializable{

        /**
         * hpack压缩协议是否可用
         */
        @JSONField(name = "hpack")
        public boolean hPack = true;

        /**
         * 是否拦截webview的vap资源加载
         */
        @JSONField(name = "webview_intercept")
        public boolean webViewIntercept = true;

    }

    /**
     * HttpDns配置
     */
    public static class HttpDnsConfig implements Serializable{

        /**
         * 是否允许过期缓存
         */
        @JSONField(name = "ttl_expired")
        public boolean ttlExpired = true;

        /**
         * 是否启用httpdns
         */
        @JSONField(name = "enable")
        public boolean enable = true;
    }

    /**
     * 图片相关配置
     */
    public static class WDImageConfig implements Serializable{

        /**
         * Android端配置
         */
        @JSONField(name = "android")
        public AndroidImageConfig android = new AndroidImageConfig();

        /**
         * Integer switches where applyConfig counts only 1 as on; the JSON keys webp, client and
         * webview map onto the fields, and each defaults to 1.
         */
        public static class AndroidImageConfig{

            /**
             * webp格式开关,0关，1开
             */
            @JSONField(name = "webp")
            public int webpFormat = 1;

            /**
             * 客户端开关,0关，1开
             */
            @JSONField(name = "client")
            public int clientType = 1;

            /**
             * webview开关，0关，1开
             */
            @JSONField(name = "webview")
            public int webviewType = 1;

        }
    }
}
