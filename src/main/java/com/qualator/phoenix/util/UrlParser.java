package com.qualator.phoenix.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URL helpers of the web-app matcher.
 */
public class UrlParser {

    /** The URL without its query and fragment. */
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /** The URL without "scheme://". */
    public static String removeScheme(String url) {
        int index = url == null ? -1 : url.indexOf("://");
        return index < 0 ? url : url.substring(index + 3);
    }

    /** The URL's scheme, or "" when it has none. */
    public static String getScheme(String url) {
        String scheme = TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
        return scheme == null ? "" : scheme;
    }
}
