package com.koudai.url;

import android.net.Uri;

/**
 * Stand-in for the maker's route helper (its library can't be had here): the route of an app URL,
 * its path without the slashes around it (wdc://wdcampus/home/shop?x=1 gives "home/shop").
 */
public class UrlUtils {

    public static String getRoute(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        int from = 0, to = path.length();
        while (from < to && path.charAt(from) == '/') from++;
        while (to > from && path.charAt(to - 1) == '/') to--;
        return path.substring(from, to);
    }
}
