/*
 * Maps a page URL to an installed web app's manifest by walking every app and version folder under
 * the configured root. It reads each version's manifest through the given cache, so each file is
 * parsed only once while the cache holds it.
 */
package com.qualator.phoenix;

import android.text.TextUtils;

import com.koudai.AppContextHolder;
import com.qualator.phoenix.cache.CacheStrategy;
import com.qualator.phoenix.model.Manifest;
import com.qualator.phoenix.util.FileUtils;
import com.qualator.phoenix.util.JsonUtils;
import com.qualator.phoenix.util.UrlParser;

import java.io.File;

/**
 * Finds the manifest of the installed web app whose mapping covers a URL. Each app version holds
 * {@code manifest.json}: {"name", "version", "mapping": {"host/path prefix": "folder"},
 * "signs": {"folder/file": "signature"}}.
 */
public class ManifestLoader {
    /**
     * Each version folder is expected to hold a file of this name; folders without it are skipped.
     */
    public static final String MANIFEST = "manifest.json";
    private static final ManifestLoader INSTANCE = new ManifestLoader();

    public static ManifestLoader getInstance() {
        return INSTANCE;
    }

    /** The manifest whose mapping has a key that starts the URL without its scheme, or null. */
    public Manifest loadManifest(String normalizedUrl, CacheStrategy cacheStrategy) {
        String url = UrlParser.removeScheme(normalizedUrl);
        // listFiles returns null when the root is missing or unreadable; that case and a null or
        // empty URL both give null.
        File[] apps = new File(PhoenixConfig.getInstance(AppContextHolder.getContext()).getRootDir()).listFiles();
        if (TextUtils.isEmpty(url) || apps == null) {
            return null;
        }
        for (File app : apps) {
            File[] versions = app.listFiles();
            // listFiles gives no set order. When several versions' mappings cover the URL, which
            // manifest is returned first is therefore not fixed.
            for (int i = 0; versions != null && i < versions.length; i++) {
                Manifest manifest = load(new File(versions[i], MANIFEST), cacheStrategy);
                if (manifest != null && manifest.getMapping() != null) {
                    for (String key : manifest.getMapping().keySet()) {
                        // Empty keys are skipped because every string starts with "", so an empty
                        // key would match every URL.
                        if (!TextUtils.isEmpty(key) && url.startsWith(key)) {
                            return manifest;
                        }
                    }
                }
            }
        }
        return null;
    }

    private Manifest load(File file, CacheStrategy cacheStrategy) {
        if (!file.isFile()) {
            return null;
        }
        // The manifest file's path is the cache key.
        Manifest manifest = cacheStrategy.get(file.getPath());
        if (manifest == null) {
            try {
                manifest = JsonUtils.fromJson(FileUtils.readText(file), Manifest.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be read or parsed is not cached, so it is tried again on the
                // next request.
                return null;
            }
            cacheStrategy.put(file.getPath(), manifest);
        }
        return manifest;
    }
}
