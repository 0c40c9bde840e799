/*
 * Null-safe string, IP and URL checks for the network layer, a channel lookup, and factories for
 * default collaborators. The HttpDns and LoginProvider defaults are built reflectively through
 * newInstance, so each call gives a new object or null; the ClientFactory default is always null.
 */
package com.qualator.network.vap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalnelix.vap.android.client.ClientFactory;
import com.qualator.network.vap.core.configuration.dns.HttpDns;
import com.qualator.network.vap.core.configuration.login.LoginProvider;

import java.util.regex.Pattern;

/**
 * String helpers of the network layer, and the default collaborators VapConfig falls back to:
 * the app's own HttpDns and LoginProvider, found by name so the layer does not depend on them.
 */
public class Strings {
    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");
    /**
     * Matches either digits and dots alone, or hex digits, colons and dots with at least one
     * colon, which covers IPv6 forms such as "::1".
     */
    private static final Pattern IP = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    private static final String[] STATIC_SUFFIXES = {".js", ".css", ".png", ".jpg", ".jpeg", ".gif",
            ".webp", ".svg", ".ico", ".woff", ".woff2", ".ttf", ".eot"};

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isStaticResource(String path) {
        if (path == null) return false;
        // Lowercased so "LOGO.PNG" matches; a query breaks the match, e.g. "app.js?v=2" gives
        // false.
        String lower = path.toLowerCase();
        for (String suffix : STATIC_SUFFIXES) {
            if (lower.endsWith(suffix)) return true;
        }
        return false;
    }

    public static boolean isIpAddress(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    public static boolean isIp(String host) {
        return host != null && IP.matcher(host).matches();
    }

    public static String getHost(String url) {
        // A URL without a scheme, such as "host/path", has no authority, so this yields null.
        return url == null ? null : Uri.parse(url).getHost();
    }

    /**
     * The channel from the KD_CHANNEL meta-data, else "default".
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Read with get rather than getString because a numeric meta-data value comes back as
            // an Integer.
            if (info.metaData != null && info.metaData.get("KD_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("KD_CHANNEL"));
            }
        } catch (Exception e) {
            // Any failure, an unknown package included, falls through to "default".
            e.printStackTrace();
        }
        return "default";
    }

    public static ClientFactory defaultClientFactory() {
        return null;
    }

    public static HttpDns defaultHttpDns() {
        return newInstance("com.qualator.network.vap.httpdns.WDHttpDns", HttpDns.class);
    }

    public static LoginProvider defaultLoginProvider() {
        return newInstance("com.qualator.network.vap.login.LoginBridgeImpl", LoginProvider.class);
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            // Needs a public no-argument constructor; a missing class, a failing constructor or a
            // class of another type (type.cast throws) all end in null through the Throwable
            // catch.
            return type.cast(Class.forName(className).newInstance());
        } catch (Throwable e) {
            return null;
        }
    }
}
