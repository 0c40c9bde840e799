package com.jalnelix.wdupdate.lib;

import java.io.Serializable;

/**
 * 配置中心 apk_update / apk_ab_update 的内容。updateType 为 0 表示无需更新
 */
public class UpdateResponse implements Serializable {
    public String versionName;
    public int updateType;
    public String apkUrl;
    public long apkSize;
}
