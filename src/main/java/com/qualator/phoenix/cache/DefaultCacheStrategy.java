package com.qualator.phoenix.cache;

import com.qualator.phoenix.model.Manifest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the manifests in memory for the life of the process. A new version of an app unpacks
 * into a new folder, so its manifest comes under a new key.
 */
public class DefaultCacheStrategy implements CacheStrategy {
    private static final Map<String, Manifest> MANIFESTS = new ConcurrentHashMap<>();

    @Override
    public Manifest get(String key) {
        return MANIFESTS.get(key);
    }

    @Override
    public void put(String key, Manifest manifest) {
        if (manifest != null) {
            MANIFESTS.put(key, manifest);
        }
    }
}
