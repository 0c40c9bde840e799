package com.qualator.wdimage.imagelib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Robolectric's legacy BitmapFactory ignores Options.inBitmap, which Fresco's decoder on API 26+
 * always sets (and fails when another bitmap comes back). This hands the decoded size back in the
 * reused bitmap, as the platform does.
 */
@Implements(BitmapFactory.class)
public class ReusingBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        if (decoded == null || opts == null || opts.inBitmap == null) {
            return decoded;
        }
        opts.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
        return opts.inBitmap;
    }
}
