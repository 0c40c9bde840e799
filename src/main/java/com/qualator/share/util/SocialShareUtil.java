package com.qualator.share.util;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

/**
 * The share setup the app gives at start: its logo, the share platforms' app ids, the dialog's
 * layouts and channel icons (in the order share_dialog, share_view, sina, weixin, weixin friend,
 * qq, qzone), the dialog background and the channels offered. The share dialogs read it.
 */
public class SocialShareUtil {
    static Application application;
    static BitmapDrawable logo;
    static String appId;
    static String wechatAppId;
    static String redirectUrl;
    static int[] resources;
    static int background;
    static int[] destinations;

    public static void init(Application app, BitmapDrawable appLogo, String shareAppId, String wechatId,
                            String redirect, int[] res) {
        application = app;
        logo = appLogo;
        appId = shareAppId;
        wechatAppId = wechatId;
        redirectUrl = redirect;
        resources = res;
    }

    public static void setBackground(int resId) {
        background = resId;
    }

    public static void setDestinations(int[] channels) {
        destinations = channels;
    }
}
