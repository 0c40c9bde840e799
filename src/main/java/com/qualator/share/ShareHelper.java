/*
 * Passes web-page and picture shares through to ShareManager with the same context and channel
 * type, returning whether the share was started.
 */
package com.qualator.share;

import android.content.Context;
import android.graphics.Bitmap;

/** Shares to a channel (see ShareManager for the types). */
public class ShareHelper {

    /**
     * ShareManager.share takes the image URL before the link, so the two are passed in the reverse
     * of this method's parameter order.
     */
    public static boolean shareWebPage(Context context, String title, String content, String url, String imageUrl, int type) {
        return ShareManager.share(context, title, content, imageUrl, url, type);
    }

    public static boolean shareBitmap(Context context, Bitmap bitmap, int type, String title, String content, String name) {
        return ShareManager.shareBitmap(context, bitmap, type, title, content, name);
    }
}
