package com.jalnelix.wdupdate.lib;

/**
 * 安装包下载进度，由 UpdateActivity 经 Messenger 回传
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(int percent);

    /**
     * @param code 0 成功，-1 失败
     * @param path 成功时为安装包路径，失败时为原因
     */
    void onFinish(int code, String path);
}
