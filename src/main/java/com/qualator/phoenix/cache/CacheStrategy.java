package com.qualator.phoenix.cache;

import com.qualator.phoenix.model.Manifest;

/**
 * Keeps parsed manifests, keyed by their file's path, so a page's requests don't parse them again.
 */
public interface CacheStrategy {
    Manifest get(String key);

    void put(String key, Manifest manifest);
}
