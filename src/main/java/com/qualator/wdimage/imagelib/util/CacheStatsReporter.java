/*
 * Turns image pipeline cache callbacks into analytics events through UtEventReporter. Only hits
 * with a non-empty key are reported; every put, miss, failure and cache registration callback is a
 * no-op. The key's string form is used as the image URL and looked up in ImageConfig's tag-name
 * map. Memory, staging and bitmap hits report cache type "1", and disk hits report "2".
 */
package com.qualator.wdimage.imagelib.util;

import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;
import com.qualator.wdimage.imagelib.ImageConfig;

/**
 * reporting cache stats to ut
 */
public class CacheStatsReporter implements ImageCacheStatsTracker {

    @Override
    public void onBitmapCachePut() {
    }

    @Override
    public void onBitmapCacheHit(CacheKey key) {
        if (key != null && TextUtils.isEmpty(key.toString()) == false) {
            // Bitmap cache keys carry extra text after the URL, so only the part before the first
            // "_null_-1 " is kept. A key without that marker is used whole.
            String originalUrl = key.toString().split("_null_-1 ", 2)[0];
            // The tag name registered for the URL fills the event's original_url field and the URL
            // fills final_url; a URL with no registered tag gives a null tag.
            UtEventReporter.reportMemoryHit(
                    ImageConfig.getInstance().getTagNames().get(originalUrl),
                    originalUrl,
                    "1"
            );
        }
    }

    @Override
    public void onBitmapCacheMiss() {
    }

    @Override
    public void onMemoryCachePut() {
    }

    @Override
    public void onMemoryCacheHit(CacheKey key) {
        if (key != null && TextUtils.isEmpty(key.toString()) == false) {
            String originalUrl = key.toString();
            UtEventReporter.reportMemoryHit(
                    ImageConfig.getInstance().getTagNames().get(originalUrl),
                    originalUrl,
                    "1"
            );
        }
    }

    @Override
    public void onMemoryCacheMiss() {
    }

    @Override
    public void onStagingAreaHit(CacheKey key) {
        if (key != null && TextUtils.isEmpty(key.toString()) == false) {
            String originalUrl = key.toString();
            UtEventReporter.reportMemoryHit(
                    ImageConfig.getInstance().getTagNames().get(originalUrl),
                    originalUrl,
                    "1"
            );
        }
    }

    @Override
    public void onStagingAreaMiss() {
    }

    @Override
    public void onDiskCacheHit(CacheKey originalKey) {
        if (originalKey != null && TextUtils.isEmpty(originalKey.toString()) == false) {
            String originalUrl = originalKey.toString();
            // Disk hits go through the same memory-hit call, so the event result is still "1".
            // Only the cache type "2" tells them apart.
            UtEventReporter.reportMemoryHit(
                    ImageConfig.getInstance().getTagNames().get(originalUrl),
                    originalUrl,
                    "2"
            );
        }
    }

    @Override
    public void onDiskCacheMiss() {
    }

    @Override
    public void onDiskCacheGetFail() {
    }

    @Override
    public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> bitmapMemoryCache) {
    }

    @Override
    public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> encodedMemoryCache) {
    }

}
