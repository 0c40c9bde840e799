/*
 * Keeps the steps that customise calls, either per API in lists filed under the key
 * scope/name/version or in three global single slots. add files any object under its key, and the
 * typed getters filter that list by interface, so one object that implements two step interfaces
 * is returned by both getters, in the order it was added. Each global setter replaces the previous
 * step, and passing null clears it.
 */
package com.jalnelix.vap.android;

import com.jalnelix.vap.android.interceptor.HeaderProcessor;
import com.jalnelix.vap.android.interceptor.HeaderProvider;
import com.jalnelix.vap.android.interceptor.ParamProcessor;
import com.jalnelix.vap.android.interceptor.UrlProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the URL/header/param steps VapClient.request runs, globally or per
 * scope/name/version.
 */
public class Interceptors {
    /**
     * One untyped list per API key; for example ("user", "login", "1") is filed under
     * "user/login/1", and add and get must build the key the same way.
     */
    private static final Map<String, List<Object>> perApi = new ConcurrentHashMap<>();
    private static HeaderProvider globalHeaderProvider;
    private static HeaderProcessor globalHeaderProcessor;
    private static ParamProcessor globalParamProcessor;

    /**
     * Adds a UrlProcessor, HeaderProvider, HeaderProcessor or ParamProcessor for one API.
     */
    public static void add(String scope, String name, String version, Object step) {
        String key = scope + "/" + name + "/" + version;
        List<Object> list = perApi.get(key);
        // The first step for a key creates its list, and later steps append to it.
        if (list == null) {
            list = new ArrayList<>();
            perApi.put(key, list);
        }
        list.add(step);
    }

    /**
     * Builds a fresh list on every call, empty for an unknown key, so a caller that changes it
     * leaves the registry untouched.
     */
    private static <T> List<T> get(String scope, String name, String version, Class<T> type) {
        List<T> result = new ArrayList<>();
        List<Object> list = perApi.get(scope + "/" + name + "/" + version);
        if (list != null) {
            for (Object o : list) {
                if (type.isInstance(o)) result.add(type.cast(o));
            }
        }
        return result;
    }

    public static List<UrlProcessor> getUrlProcessors(String scope, String name, String version) {
        return get(scope, name, version, UrlProcessor.class);
    }

    public static List<HeaderProvider> getHeaderProviders(String scope, String name, String version) {
        return get(scope, name, version, HeaderProvider.class);
    }

    public static List<HeaderProcessor> getHeaderProcessors(String scope, String name, String version) {
        return get(scope, name, version, HeaderProcessor.class);
    }

    public static List<ParamProcessor> getParamProcessors(String scope, String name, String version) {
        return get(scope, name, version, ParamProcessor.class);
    }

    public static HeaderProvider getGlobalHeaderProvider() {
        return globalHeaderProvider;
    }

    public static void setGlobalHeaderProvider(HeaderProvider provider) {
        globalHeaderProvider = provider;
    }

    public static HeaderProcessor getGlobalHeaderProcessor() {
        return globalHeaderProcessor;
    }

    public static void setGlobalHeaderProcessor(HeaderProcessor processor) {
        globalHeaderProcessor = processor;
    }

    public static ParamProcessor getGlobalParamProcessor() {
        return globalParamProcessor;
    }

    public static void setGlobalParamProcessor(ParamProcessor processor) {
        globalParamProcessor = processor;
    }
}
