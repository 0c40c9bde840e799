/*
 * Decides how an image URI is requested. URIs with no scheme are rejected. If the feature is off
 * or the host is not an image server, the URI is returned unchanged. Otherwise ImageUrlBuilder
 * receives the size, crop, sd, tag, zoom and format from the ImageUrlFormat, and the size can come
 * from the view's layout. Network checks use the Context held by ImageConfig.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.DraweeView;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.fetch.ImageUrlFormat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build new url string according to url's scheme and host.
 */
public class ImageUrls {

    public static String buildUrl(DraweeView draweeView, Uri originUri, ImageUrlFormat urlFormat) {
        String finalUrl;
        // Relative or scheme-less URIs stop here with an exception rather than being passed on.
        if (UriUtil.getSchemeOrNull(originUri) == null) {
            throw new UnsupportedOperationException("Unsupported image url: " + originUri.toString());
        }
        if (!ImageConfig.getInstance().isEnabled() || !isImageHost(originUri)) {
            finalUrl = originUri.toString();
        } else {
            ImageUrlBuilder urlBuilder = new ImageUrlBuilder(originUri.toString());
            // A 0x0 format means "size unknown", so the view's layout size is used when at least
            // one side is positive.
            if (urlFormat.getWidth() == 0 && urlFormat.getHeight() == 0) {// 没有传宽高参数，需要先从view布局中获取
                if (draweeView != null) {
                    ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
                    if (layoutParams != null && (layoutParams.width > 0 || layoutParams.height > 0)) {
                        // Layout constants such as MATCH_PARENT and WRAP_CONTENT are negative.
                        // Clamping them to 0 leaves that side to the size logic in
                        // ImageUrlBuilder.
                        urlBuilder.setSize(Math.max(layoutParams.width, 0), Math.max(layoutParams.height, 0));
                    }
                }
            } else {
                urlBuilder.setSize(urlFormat.getWidth(), urlFormat.getHeight());
            }
            if (urlFormat.getCp() != 0) { // 只有当需要裁剪的时候，才设置 cp 参数
                urlBuilder.centerCrop();
            }
            // When sd-on-wifi is configured and a non-Wi-Fi network is active, sd is forced on
            // whatever the format asks for.
            if (ImageConfig.getInstance().isSdOnWifi() && isNetworkConnected() && !isWifiConnected()) {
                urlBuilder.enableSd();
            } else {
                if (urlFormat.getSd() != 0) { // 只有当传 sd 参数的时候，才设置 sd 参数
                    urlBuilder.enableSd();
                }
            }
            // A zero tag color skips tagging here, and setTag also needs a color below 4, so only
            // colors 1 to 3 take effect.
            if (!TextUtils.isEmpty(urlFormat.getTagTxt()) && urlFormat.getTagColor() != 0) {
                urlBuilder.setTag(urlFormat.getTagColor(), urlFormat.getTagTxt());
            }
            if (urlFormat.getZoom() != 0) {
                urlBuilder.setZoom(urlFormat.getZoom());
            }
            if (!TextUtils.isEmpty(urlFormat.getImgFormat())) {
                urlBuilder.setFormat(urlFormat.getImgFormat());
            }
            finalUrl = urlBuilder.build();
        }
        return finalUrl;
    }

    /**
     * 根据域名判断是否是图片服务器，只有只用了图片服务器的域名才属于拼接算子url的范畴
     */
    public static boolean isImageHost(Uri uri) {
        boolean isImageUri;
        String host = uri.getHost();
        if (host != null) {
            // The whole host must match, in any letter case; a host with extra text before or
            // after does not match.
            Matcher matcher = Pattern.compile("(wd[0-4]?|img[0-4]?|si|sa|wd-test|img-test).picstore.example", Pattern.CASE_INSENSITIVE).matcher(host);
            isImageUri = matcher.matches();
        } else {
            isImageUri = false;
        }
        return isImageUri;
    }

    /**
     * True while the active network is connected or still connecting. It is false when there is no
     * active network.
     */
    public static boolean isNetworkConnected() {
        Context context = ImageConfig.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Checks only the type of the active network, not whether it is connected.
     */
    public static boolean isWifiConnected() {
        Context context = ImageConfig.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

}
