package com.qualator.tinker.update;

import java.io.Serializable;

/**
 * The "app_patch" config value (parsed with fastjson): which patch is on line, for which app,
 * app version, Android versions ("min~max" or a max) and platform, and where to download it.
 */
public class Patch implements Serializable {
    public int version;
    public String status;
    public String md5;
    public String url;
    public String appId;
    public String appVersion;
    public String osVersion;
    public String platform;

    public boolean isOnLine() {
        return "online".equalsIgnoreCase(status);
    }

    @Override
    public String toString() {
        return "Patch{version=" + version + ", status=" + status + ", md5=" + md5 + ", url=" + url + ", appId=" + appId
                + ", appVersion=" + appVersion + ", osVersion=" + osVersion + ", platform=" + platform + "}";
    }
}
