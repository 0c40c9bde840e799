package com.jalnelix.wdupdate.lib;

/**
 * 检查更新结果：type 为 updateType，0 为无更新，500 为取不到配置
 */
public interface UpdateListener {
    void onCheckResult(int type, UpdateResponse response);
}
