/*
 * Holds image settings in one process-wide instance. init fills it from ImageLibOptions and then
 * configures and starts Fresco's pipeline. The format and the rewrite flag are volatile and may be
 * changed from any thread through their setters after init; context and debug are written only by
 * init. urlMap and tagNames are concurrent maps handed out directly for other code to fill and
 * read.
 */
package com.qualator.wdimage.imagelib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.qualator.wdimage.imagelib.fetch.OkHttpFetcher;
import com.qualator.wdimage.imagelib.util.CacheStatsReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Process-wide image settings. init starts Fresco with the OkHttp fetcher and the cache stats
 * reporter; the config centre may change the format and the url rewriting later.
 */
public class ImageConfig {

    private static final ImageConfig INSTANCE = new ImageConfig();

    private Context context;
    private boolean debug;
    private volatile String imageFormat;
    private volatile boolean enabled;
    private boolean sdOnWifi;
    private boolean utDisabled;
    /** rewritten url -> url asked for */
    private final Map<String, String> urlMap = new ConcurrentHashMap<>();
    private final Map<String, String> tagNames = new ConcurrentHashMap<>();

    public static ImageConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Call this before getContext or any Fresco use; until then getContext returns null. The
     * fetcher gets its own new OkHttpClient.
     */
    public void init(Application application, ImageLibOptions options) {
        context = application;
        debug = options.isDebug();
        imageFormat = options.getImageFormat();
        enabled = options.isClientTypeEnabled();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(application)
                .setNetworkFetcher(new OkHttpFetcher(new OkHttpClient()))
                .setImageCacheStatsTracker(new CacheStatsReporter())
                // the Java memory chunks and JPEG transcoder: no native Fresco library is shipped
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        // Without a cache name Fresco keeps its default main disk cache; with one, only the base
        // directory name changes.
        if (!TextUtils.isEmpty(options.getCacheName())) {
            builder.setMainDiskCacheConfig(DiskCacheConfig.newBuilder(application)
                    .setBaseDirectoryName(options.getCacheName()).build());
        }
        Fresco.initialize(application, builder.build());
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public String getDefaultImgFormat() {
        return imageFormat;
    }

    public void setClientEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether urls of image hosts are rewritten (ImageUrls). */
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSdOnWifi() {
        return sdOnWifi;
    }

    /**
     * Reads the same flag as isEnabled.
     */
    @Deprecated
    public boolean isUrlFormat() {
        return enabled;
    }

    public boolean isUtDisabled() {
        return utDisabled;
    }

    /**
     * Returns the live map rather than a copy, so writes by one caller are seen by all others.
     */
    public Map<String, String> getUrlMap() {
        return urlMap;
    }

    public Map<String, String> getTagNames() {
        return tagNames;
    }
}
