package com.qualator.configcenter;

/**
 * Receives a config value read in the background.
 */
public interface ConfigCallback<T> {
    void onResult(T result);
}
