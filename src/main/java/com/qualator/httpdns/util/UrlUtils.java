/*
 * Host helpers: extractHost pulls the host from a URL or bare host string with android.net.Uri,
 * format lower-cases that host as a cache key, and replaceHost swaps a domain in a URL for an IP
 * string.
 */
package com.qualator.httpdns.util;

import android.net.Uri;

public class UrlUtils {
    public static String extractHost(String urlStr) {
        String host;

        if (urlStr == null) {
            host = "";
        } else {
            // The scheme check ignores case, and URLs with http or https are parsed in lower case,
            // so their host comes back lower-cased.
            String trimUrl = urlStr.trim();
            String lowerCaseUrl = trimUrl.toLowerCase();

            if ((lowerCaseUrl.startsWith("http://")) || (lowerCaseUrl.startsWith("https://"))) {
                host = Uri.parse(lowerCaseUrl).getHost();
            } else {
                host = Uri.parse("http://" + trimUrl).getHost();
            }
        }

        return host;
    }


    /**
     * The cache key form of a host or URL: its host in lower case.
     */
    public static String format(String hostOrUrl) {
        String host = extractHost(hostOrUrl);
        // A null host from extractHost becomes "".
        return host == null ? "" : host.toLowerCase();
    }

    public static String replaceHost(String url, String domain, String jointIp) {
        if (url == null) {
            throw new IllegalArgumentException("url can't be null");
        }

        if (domain == null) {
            throw new IllegalArgumentException("host can't be null");
        }

        if (jointIp == null) {
            throw new IllegalArgumentException("ip can't be null");
        }

        // String.replaceFirst reads domain as a regular expression and replaces only the first
        // match, so a later copy of the host, for example in a query, stays as it is.
        return url.replaceFirst(domain, jointIp);
    }

}
