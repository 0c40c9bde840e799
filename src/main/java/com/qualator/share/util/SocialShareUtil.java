package com.qualator.share.util;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;

/**
 * The share library's setup, made once by the app: the dialog and channel-item layouts, the
 * channel icons, the dialog background and the channels offered by default. The share itself hands
 * an intent to the target app (see ShareManager), so the platform app ids are kept for nothing.
 */
public class SocialShareUtil {
    /** The channels in the order of the icons given to init (after the two layouts). */
    private static final int[] ICON_TYPES = {1, 4, 5, 2, 3};

    private static int[] resIds = new int[0];
    private static int background;
    private static int[] destinations = {4, 5, 2, 3, 7};

    /**
     * @param resIds the dialog layout, the channel item layout, then the icons of Weibo, WeChat,
     *               WeChat moments, QQ and QZone
     */
    public static void init(Application application, BitmapDrawable logo, String appId, String wechatAppId,
                            String redirectUrl, int[] resIds) {
        SocialShareUtil.resIds = resIds == null ? new int[0] : resIds.clone();
    }

    public static void setBackground(int drawable) {
        background = drawable;
    }

    public static void setDestinations(int[] types) {
        destinations = types.clone();
    }

    public static int[] getDestinations() {
        return destinations.clone();
    }

    public static int getBackground() {
        return background;
    }

    /** The dialog layout (0) or the channel item layout (1); 0 when not set up. */
    public static int getLayout(int which) {
        return which < resIds.length ? resIds[which] : 0;
    }

    /** The icon of a channel type; 0 when it has none. */
    public static int getIcon(int type) {
        for (int i = 0; i < ICON_TYPES.length; i++) {
            if (ICON_TYPES[i] == type && i + 2 < resIds.length) {
                return resIds[i + 2];
            }
        }
        return 0;
    }
}
