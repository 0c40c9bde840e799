package com.jalnelix.login.c;

import java.util.HashMap;
import java.util.Map;

/** The WeChat and QQ app ids of each app name, for the login screens' third-party sign-in. */
public class AppRegistry {
    private static final Map<String, AppCredentials> credentials = new HashMap<>();

    public static void register(String appName, AppCredentials appCredentials) {
        credentials.put(appName, appCredentials);
    }

    public static class AppCredentials {
        public final String wechatAppId;
        public final String qqAppId;

        public AppCredentials(String wechatAppId, String qqAppId) {
            this.wechatAppId = wechatAppId;
            this.qqAppId = qqAppId;
        }
    }
}
