package com.qualator.phoenix;

import android.content.Context;

import java.io.File;

/**
 * Where the web apps live: "phoenix" in the app's files folder, one folder per app and version
 * ({@code <root>/<appName>/<version>}) next to the downloaded {@code <appName>_<version>.zip}.
 */
public class PhoenixConfig {
    private static PhoenixConfig instance;
    private final String rootDir;

    private PhoenixConfig(Context context) {
        File root = new File(context.getFilesDir(), "phoenix");
        root.mkdirs();
        rootDir = root.getPath();
    }

    public static synchronized PhoenixConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PhoenixConfig(context);
        }
        return instance;
    }

    public String getRootDir() {
        return rootDir;
    }
}
