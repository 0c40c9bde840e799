package com.koudai.env;

import android.content.Context;

/**
 * Stand-in for the maker's environment switch: which backend environment the app talks to. It
 * reads the system property "campus.env" (daily, pre or online) and defaults to Online.
 */
public class EnvController {
    public enum Env {
        Daily, Pre, Online
    }

    private static final EnvController instance = new EnvController();

    public static EnvController getInstance() {
        return instance;
    }

    public static EnvController getInstance(Context context) {
        return instance;
    }

    public Env getEnv() {
        String value = System.getProperty("campus.env", "online");
        for (Env env : Env.values()) {
            if (env.name().equalsIgnoreCase(value)) {
                return env;
            }
        }
        return Env.Online;
    }
}
