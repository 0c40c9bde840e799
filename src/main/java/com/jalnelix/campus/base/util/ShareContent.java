/*
 * Collects a share's title, text, link, image URL and bitmap through Builder and hands them to
 * ShareHelper. build copies the builder's fields, so later setter calls on the same builder do not
 * change a ShareContent already built. Each share method passes its own target number to
 * ShareHelper.
 */
package com.jalnelix.campus.base.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualator.share.ShareHelper;

public class ShareContent {
    Context context;
    String title;
    String content;
    String url;
    String imageUrl;
    Bitmap bitmap;

    private ShareContent(Builder builder) {
        context = builder.context;
        title = builder.title;
        content = builder.content;
        url = builder.url;
        imageUrl = builder.imageUrl;
        bitmap = builder.bitmap;
    }

    public void shareToFriend() {
        // Web-page shares send every field but the bitmap; unset fields go through as null.
        ShareHelper.shareWebPage(context, title, content, url, imageUrl, 2);
    }

    public void shareToTimeline() {
        ShareHelper.shareWebPage(context, title, content, url, imageUrl, 3);
    }

    public void shareBitmapToFriend() {
        // Without a bitmap this does nothing; title, text and link are not used, and the three
        // labels are the fixed string "bitmap".
        if (bitmap != null) {
            ShareHelper.shareBitmap(context, bitmap, 4, "bitmap", "bitmap", "bitmap");
        }
    }

    public void shareBitmapToTimeline() {
        if (bitmap != null) {
            ShareHelper.shareBitmap(context, bitmap, 5, "bitmap", "bitmap", "bitmap");
        }
    }

    public static class Builder {
        Context context;
        String title;
        String content;
        String url;
        String imageUrl;
        Bitmap bitmap;

        public Builder(Context context) {
            // Only the application context is kept, so a built share does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public ShareContent build() {
            return new ShareContent(this);
        }
    }
}
