package com.qualator.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qualator.share.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares a web page or a picture to a channel: 1 Weibo, 2 QQ, 3 QZone, 4 WeChat, 5 WeChat moments,
 * 7 any app (the system's share sheet). The platforms' SDKs are not used: the share is an
 * ACTION_SEND intent handed to the platform's app (title as subject; text = title, content and
 * link; a picture as a content URI of this app's ShareFileProvider). When the app is not installed
 * the user is told so and nothing is started. A web page's image URL is not fetched.
 */
public class ShareManager {
    private static final String TAG = "ShareManager";
    public static final int WEIBO = 1, QQ = 2, QZONE = 3, WECHAT = 4, WECHAT_TIMELINE = 5, LINK = 7;

    public static boolean share(Context context, String title, String content, String imageUrl, String link, int type) {
        if (type == LINK) {
            ShareUtils.shareLink(context, link);
            return true;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, link}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString());
        return send(context, intent, type);
    }

    public static boolean shareBitmap(Context context, Bitmap bitmap, int type, String title, String content, String name) {
        Uri uri;
        try {
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            File file = new File(dir, (TextUtils.isEmpty(name) ? "share" : name) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", file);
        } catch (Exception e) {
            Log.w(TAG, "cannot keep the picture to share", e);
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (type == LINK) {
            return start(context, Intent.createChooser(intent, null));
        }
        return send(context, intent, type);
    }

    private static boolean send(Context context, Intent intent, int type) {
        String pkg;
        String app;
        switch (type) {
            case WEIBO:
                pkg = "com.sina.weibo";
                app = "微博";
                break;
            case QQ:
                pkg = "com.tencent.mobileqq";
                app = "QQ";
                break;
            case QZONE:
                pkg = "com.qzone";
                app = "QQ空间";
                break;
            case WECHAT:
            case WECHAT_TIMELINE:
                pkg = "com.tencent.mm";
                app = "微信";
                break;
            default:
                Log.w(TAG, "unknown share type " + type);
                return false;
        }
        intent.setPackage(pkg);
        if (type == WECHAT_TIMELINE) {
            intent.setClassName(pkg, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        }
        if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Toast.makeText(context, "请先安装" + app, Toast.LENGTH_SHORT).show();
            return false;
        }
        return start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
