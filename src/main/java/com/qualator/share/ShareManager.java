package com.qualator.share;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.share.util.ShareUtils;

/**
 * Shares a web page to a channel (2 QQ, 3 QZone, 4 WeChat, 5 WeChat Moments). None of those
 * apps' SDKs is here: the page goes to the system's share sheet, title, text and link.
 */
public class ShareManager {
    public static void share(Context context, String title, String content, String imageUrl, String link, int type) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        ShareUtils.shareText(context, title, text.toString());
    }
}
