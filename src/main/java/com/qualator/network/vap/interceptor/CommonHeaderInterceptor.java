/*
 * Stamps each outgoing request with fixed referer, origin and user-agent headers before passing it
 * on. header() replaces any values the caller set. The user agent is built once per interceptor
 * instance and then cached. It combines the OS release, an app name looked up from the package
 * name, the app version and a fixed SDK version string.
 */
package com.qualator.network.vap.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.util.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加默认的 referer、origin 和 user-agent 请求头
 */
public class CommonHeaderInterceptor implements Interceptor {

	private String userAgent = null;
	private Object userAgentLock = new Object();

	private static HashMap<String, String> APP_NAMES = new HashMap<String, String>();

	static {
		APP_NAMES.put("com.chunfen.brand5", "BanJia");
		APP_NAMES.put("com.koudai.haidai", "HaiDai");
		APP_NAMES.put("com.koudai.qualator.buyer", "WDBuyer");
		APP_NAMES.put("com.geili.koudai", "KD");
		APP_NAMES.put("com.jalnelix.container", "PPS");
		APP_NAMES.put("com.jalnelix.campus", "WDCampus");
		APP_NAMES.put("com.jalnelix.sword", "VDSword");
		APP_NAMES.put("com.jalnelix.tuwen", "VDTuwen");
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String baseUrl;
		// The referer follows the request's scheme, so an HTTPS call gets an https referer.
		if (request.url().isHttps()) {
			baseUrl = "https://app.shop.example";
		} else {
			baseUrl = "http://app.shop.example";
		}

		Request.Builder b = request.newBuilder()
				.header("referer", baseUrl)
				.header("origin", "app.shop.example")
				.header("user-agent", buildUserAgent());

		return chain.proceed(b.build());
	}


	private String buildUserAgent() {
		// Double-checked: the lock stops two threads from both formatting the string on first use,
		// and later calls return the cached value without locking.
		if (this.userAgent == null) {
			synchronized (this.userAgentLock) {
				if (this.userAgent == null) {
					userAgent = String.format("Android/%s WDAPP(%s/%s) VAP/%s",
							Build.VERSION.RELEASE, getAppName(VapManager.getInstance().getContext().getPackageName()), DeviceInfo.getAppVersion(VapManager.getInstance().getContext()), "0.5.7.18");
				}
			}
		}

		return userAgent;
	}

	private String getAppName(String pkgName) {
		String appName = APP_NAMES.get(pkgName);

		// A package that is not in the table falls back to its raw package name.
		return !TextUtils.isEmpty(appName) ? appName : pkgName;
	}
}
