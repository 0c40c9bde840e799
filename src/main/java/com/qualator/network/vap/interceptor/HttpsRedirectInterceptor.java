/*
 * Rewrites any plain-HTTP request URL to HTTPS before passing it down the OkHttp chain; other
 * requests go through unchanged.
 */
package com.qualator.network.vap.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTPS/REDIRECT Interceptor
 */
public class HttpsRedirectInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();

		HttpUrl url = request.url();
		if("http".equalsIgnoreCase(url.scheme())){
			// Host, path and query are kept; only the scheme changes.
			url = url.newBuilder().scheme("https").build();
			request = request.newBuilder().url(url).build();
		}

		return chain.proceed(request);
	}
}
