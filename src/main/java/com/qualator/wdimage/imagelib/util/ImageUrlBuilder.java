/*
 * Rewrites an image-server URL so that it asks the server for a resized, cropped, reformatted or
 * tagged image. Setters record the requested size, format and options; options that map straight
 * to query keys go into extraParams. build() then parses the source URL with UrlParser and drops
 * some of its old operation keys. It changes the file extension, computes w/h and merges
 * everything back into a new URL. Each builder keeps its state between calls, and build()
 * overwrites width and height.
 */
package com.qualator.wdimage.imagelib.util;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build image operation url.
 */
public class ImageUrlBuilder {
    public static final HashSet<String> SUPPORTED_FORMATS = new HashSet<String>(5) {
        {
            add("jpg");
            add("png");
            add("webp");
            add("jpeg");
            add("bmp");
        }
    };

    private static final String[] FORMAT_NAMES = {"jpg", "png", "webp", "jpeg", "bmp"};

    /**
     * Allowed sizes, from largest to smallest. When not cropping, each requested dimension is
     * snapped to the nearest of these.
     */
    private static final int[] PRESET_SIZES = {800, 640, 500, 400, 300, 256, 200, 160, 120, 100, 80, 40};

    private String sourceUrl;
    private String format;
    private SimpleArrayMap<String, String> extraParams;
    private int width;
    private int height;
    /**
     * Set by centerCrop(). It makes build() send the exact width and height instead of one snapped
     * square size.
     */
    private boolean cropMode;

    public ImageUrlBuilder(String sourceUrl) {
        extraParams = new SimpleArrayMap<String, String>(8);
        this.sourceUrl = sourceUrl;
    }

    public ImageUrlBuilder setFormat(String format) {
        this.format = format;
        return this;
    }

    public ImageUrlBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageUrlBuilder centerCrop() {
        cropMode = true;
        extraParams.put("cp", "1");
        return this;
    }

    public ImageUrlBuilder enableSd() {
        extraParams.put("sd", "1");
        return this;
    }

    public ImageUrlBuilder setZoom(int zoom) {
        extraParams.put("zm", "" + zoom);
        return this;
    }

    public ImageUrlBuilder setTag(int tagColor, String tagText) {
        if (tagColor >= 0 && tagColor < 4 && !TextUtils.isEmpty(tagText)) {
            extraParams.put("tag", String.valueOf(tagColor) + "_" + tagText);
        }
        return this;
    }

    /**
     * Returns null for an empty source URL. Query and fragment parameters of the source are kept
     * unless they are replaced below.
     */
    public String build() {
        if (TextUtils.isEmpty(sourceUrl)) return null;

        String finalUrl;

        String path = UrlParser.getPath(sourceUrl);
        SimpleArrayMap<String, String> existedParams = UrlParser.getQueryParams(sourceUrl);
        if (existedParams != null && existedParams.size() > 0) {
            // An old "cp" is only dropped when the URL has no "tag"; with a tag it stays unless
            // centerCrop() sets it again.
            if (existedParams.containsKey("cp") && !existedParams.containsKey("tag")) {
                existedParams.remove("cp");
            }
            if (existedParams.containsKey("sd")) {
                existedParams.remove("sd");
            }
            if (existedParams.containsKey("zm")) {
                existedParams.remove("zm");
            }
        }

        String newPath = appendFormatExtension(path, format);

        SimpleArrayMap<String, String> computedParams;
        // GIF paths get no size. Any old w and h are removed so that the image is served at its
        // stored size.
        if (!newPath.endsWith(".gif")) {
            if (!cropMode) {
                // For example, a 350x90 request snaps to 300 and 80. computeParams then writes
                // w=h=300, the larger of the two.
                width = nearestPresetSize(width);
                height = nearestPresetSize(height);
                computedParams = computeParams(existedParams, width, height, false, false);
            } else {
                computedParams = computeParams(existedParams, width, height, true, false);
            }
        } else {
            computedParams = computeParams(existedParams, 0, 0, false, true);
        }

        if (CollectionUtils.isEmpty(computedParams)) {
            computedParams = new SimpleArrayMap<String, String>(8);
        }

        // Options set on the builder go in last, so they replace old parameters with the same key.
        computedParams.putAll(extraParams);

        String host = UrlParser.getHostWithPort(sourceUrl);
        String fragmentPath = UrlParser.getFragmentPath(sourceUrl);

        finalUrl = UrlParser.buildUrl(UrlParser.getScheme(sourceUrl), host, newPath, computedParams, fragmentPath);
        return finalUrl;
    }

    /**
     * Returns fresh size parameters followed by the remaining old ones. It also removes w and h
     * from the caller's map, so those keys never appear twice.
     */
    private SimpleArrayMap<String, String> computeParams(SimpleArrayMap<String, String> existedParams,
                                                         int width,
                                                         int height,
                                                         boolean useParamSize,
                                                         boolean isGif) {
        SimpleArrayMap<String, String> newParams = new SimpleArrayMap<String, String>(8);

        int size = Math.max(width, height);
        if (isGif) {
            existedParams.remove("h");
            existedParams.remove("w");
        } else {
            if (size > 0) {
                // When cropping, each side keeps its own value. Otherwise both get the larger
                // side, so 640x400 becomes w=640, h=640.
                newParams.put("h", useParamSize ? String.valueOf(height) : String.valueOf(size));
                existedParams.remove("h");
                newParams.put("w", useParamSize ? String.valueOf(width) : String.valueOf(size));
                existedParams.remove("w");
            }
        }

        if (!CollectionUtils.isEmpty(existedParams)) {
            newParams.putAll(existedParams);
        }

        return newParams;
    }

    /**
     * Adds the new format after the first known image extension, either at the end or followed by
     * a dot. "/a/b.jpg" with "webp" gives "/a/b.jpg.webp", and "/a/b.png.x" gives "/a/b.png.webp",
     * losing ".x". The path is unchanged if it already ends with the format, the format is not
     * supported, or no extension matches.
     */
    public String appendFormatExtension(String oldPath, String format) {
        String newPath = oldPath;
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(format) && !oldPath.endsWith(format)) {// 如果之前已经有后缀名了，则跳过
            if (SUPPORTED_FORMATS.contains(format)) {
                Matcher matcher = Pattern.compile("(\\.jpg$|\\.jpg\\.|\\.bmp$|\\.bmp\\.|\\.jpeg$|\\.jpeg\\.|\\.png$|\\.png\\." +
                        "|\\.webp$|\\.webp\\.)").matcher(oldPath);
                if (matcher.find()) {
                    // If the match ends with a dot, stop before that dot so that only one dot sits
                    // before the new extension.
                    int end = (matcher.end() == oldPath.length()) ? matcher.end() : matcher.end() - 1;
                    StringBuilder builder = new StringBuilder(oldPath.substring(0, end));
                    builder.append(".").append(format);
                    newPath = builder.toString();
                }
            }
        }
        return newPath;
    }

    /**
     * Scans from the smallest preset upward and replaces the pick only on a strictly smaller
     * distance, so ties go to the smaller size. For example, 450 gives 400, not 500, 1000 gives
     * 800, and 0 or a negative size gives 0.
     */
    private int nearestPresetSize(int imageSize) {
        int presetSize = 0;
        if (imageSize > 0) {
            presetSize = PRESET_SIZES[0];
            for (int i = PRESET_SIZES.length - 1; i >= 0; i--) {
                int newSize = PRESET_SIZES[i];
                if (Math.abs(newSize - imageSize) < Math.abs(presetSize - imageSize)) {
                    presetSize = newSize;
                }
            }
        }
        return presetSize;
    }
}
