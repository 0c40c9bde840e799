/*
 * Splits URLs into scheme, host with port, path, parameters and fragment path, and joins them back
 * together; ImageUrlBuilder uses it on both sides of build(). Parsing is done by android.net.Uri.
 * Parameters also come from a "?" inside the fragment, and the fragment path is returned without
 * that part. Rebuilding skips empty parts and writes parameters in map order without encoding
 * them.
 */
package com.qualator.wdimage.imagelib.util;

import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

/**
 * Parse url.
 */
public class UrlParser {

    /**
     * 从url中解析出fragment的path部分
     */
    public static String getFragmentPath(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String fragment = uri.getFragment();
                // In a fragment such as "page?w=1", only "page" is kept; the part after "?" is
                // read by getQueryParams.
                fragment = stripQuery(fragment);
                if (!TextUtils.isEmpty(fragment)) {
                    result = fragment;
                }
            }
        }
        return result;
    }

    /**
     * 解析path部分
     */
    public static String getPath(String url) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * 解析host部分
     */
    public static String getHostWithPort(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                // Uri.getPort() gives -1 when no port is present, so the ":port" suffix is added
                // only for a real port.
                int port = uri.getPort();
                if (port > 0) {
                    host += ":" + port;
                }
                result = host;
            }
        }
        return result;
    }

    /**
     * 解析scheme部分
     */
    public static String getScheme(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                result = uri.getScheme();
            }
        }
        return result;
    }

    /**
     * 解析参数
     */
    public static ArrayMap<String, String> getQueryParams(String url) {
        // The map returned is never null, so callers can test and change it directly; it is empty
        // when the URL has no usable parameters.
        ArrayMap<String, String> result = new ArrayMap<>();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                SimpleArrayMap<String, String> queryParamMap = parseQueryParams(uri.getEncodedQuery());
                if (queryParamMap != null) {
                    result.putAll(queryParamMap);
                }

                // Fragment parameters are added after query parameters, so a key found in both
                // gets the fragment's value.
                SimpleArrayMap<String, String> fragmentParamMap = parseFragmentParams(uri.getFragment());
                if (fragmentParamMap != null) {
                    result.putAll(fragmentParamMap);
                }
            }
        }
        return result;
    }

    /**
     * 构建url
     */
    public static String buildUrl(String scheme, String host, String path, SimpleArrayMap<String, String> paramMap, String fragmentPath) {
        return assembleUrl(scheme, host, path, paramMap, fragmentPath);
    }

    /**
     * 组装url
     */
    private static String assembleUrl(String scheme, String host, String path, SimpleArrayMap<String, String> paramMap, String fragmentPath) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(scheme)) {
            builder.append(scheme);
            builder.append("://");
        }
        if (!TextUtils.isEmpty(host)) {
            builder.append(host);
        }
        if (!TextUtils.isEmpty(path)) {
            builder.append(path);
        }
        String paramStr = toQueryString(paramMap);
        if (!TextUtils.isEmpty(paramStr)) {
            builder.append("?");
            builder.append(paramStr);
        }
        if (!TextUtils.isEmpty(fragmentPath)) {
            builder.append("#");
            builder.append(fragmentPath);
        }
        return builder.toString();
    }

    public static String toQueryString(SimpleArrayMap<String, String> paramMap) {
        StringBuilder builder = new StringBuilder();
        if (paramMap != null && paramMap.size() > 0) {
            int size = paramMap.size();
            for (int i = 0; i < size; i++) {
                String key = paramMap.keyAt(i);
                String value = paramMap.valueAt(i);
                // Entries with an empty key or value are skipped. The "&" after an entry depends
                // only on whether the next key is non-empty.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    builder.append(key);
                    builder.append("=");
                    builder.append(value);
                    if (i + 1 < size && !TextUtils.isEmpty(paramMap.keyAt(i + 1))) {
                        builder.append("&");
                    }
                }
            }
        }
        return builder.toString();
    }

    private static String stripQuery(String pathWithQuery) {
        String truePath;
        if (TextUtils.isEmpty(pathWithQuery)) {
            truePath = null;
        } else {
            if (pathWithQuery.contains("?")) {
                // Only the text before the first "?" is kept, so "a?b?c" gives "a".
                String[] pathArray = pathWithQuery.split("\\?");
                if (pathArray != null && pathArray.length > 0) {
                    truePath = pathArray[0];
                } else {
                    truePath = null;
                }
            } else {
                truePath = pathWithQuery;
            }
        }
        return truePath;
    }

    private static SimpleArrayMap<String, String> parseFragmentParams(String fragment) {
        SimpleArrayMap<String, String> paramMap = null;

        if (!TextUtils.isEmpty(fragment)) {
            String[] splitArray = fragment.split("\\?");
            if (splitArray != null && splitArray.length > 0) {
                // Only the text between the first and second "?" is parsed; a fragment without "?"
                // gives null.
                if (splitArray.length > 1) {// 传参分割
                    paramMap = parseQueryParams(splitArray[1]);
                }
            }
        }

        return paramMap;
    }

    private static SimpleArrayMap<String, String> parseQueryParams(String encodedQuery) {
        SimpleArrayMap<String, String> paramMap = new ArrayMap<>();
        if (!TextUtils.isEmpty(encodedQuery)) {
            String[] splitArray;
            splitArray = encodedQuery.split("&");
            if (!CollectionUtils.isEmpty(splitArray)) {
                for (int i = 0; i < splitArray.length; i++) {
                    String param = splitArray[i];
                    String key;
                    String value;
                    String[] sar = param.split("=");
                    // Pairs with exactly one "=" and text on both sides are kept. "a=1" is kept,
                    // but "a=", "a" and "a=1=2" are dropped. A repeated key keeps its last value.
                    if (!CollectionUtils.isEmpty(sar) && sar.length == 2) {
                        key = sar[0];
                        value = sar[1];
                        paramMap.put(key, value);
                    }
                }
            } else {
                // For example, a query made only of "&" splits into an empty array and gives null,
                // just as an empty query does.
                paramMap = null;
            }
        } else {
            paramMap = null;
        }
        return paramMap;
    }

}
