/*
 * Callbacks for authentication changes and for each API request and response.
 */
package com.jalnelix.vap.android;

/**
 * 提供API监听能力
 */
public interface ApiListener {
    void onAuthChanged(boolean shouldAuth);

    void onApiRequest(AppId appId, Api api);

    void onApiResponse(AppId appId, Api api);

}
