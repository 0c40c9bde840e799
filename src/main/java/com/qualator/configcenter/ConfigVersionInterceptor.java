/*
 * Passes every OkHttp call it is installed on through unchanged while reading the X-ConfVer
 * response header. A non-empty value goes to ConfigCenter.checkVersion on the calling thread
 * before the response is returned, which may start a config refresh.
 */
package com.qualator.configcenter;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 使用ConfigVersion字段判定是否需要主动请求更新
 */

class ConfigVersionInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        Response response = chain.proceed(request);
        String responseKCV = response.header("X-ConfVer");
        if (!TextUtils.isEmpty(responseKCV)) {
            ConfigCenter.getInstance().checkVersion(responseKCV);
        }
        return response;
    }

}
