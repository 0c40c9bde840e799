package com.qualator.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Shares a web page or a picture to a channel (see ShareManager); pictures go to the system's
 * share sheet as an image stored in the media store.
 */
public class ShareHelper {
    public static void shareWebPage(Context context, String title, String content, String url, String imageUrl, int type) {
        ShareManager.share(context, title, content, imageUrl, url, type);
    }

    public static void shareBitmap(Context context, Bitmap bitmap, int type, String title, String content, String description) {
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
        if (uri == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(uri)).putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
