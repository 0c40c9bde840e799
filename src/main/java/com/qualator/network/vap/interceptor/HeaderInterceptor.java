/*
 * Copies the ExtraParams map into request headers, but only when VapManager enables extra params.
 * A null or empty map sends the request unchanged.
 */
package com.qualator.network.vap.interceptor;

import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.util.ExtraParams;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 插入 header 参数
 */
public class HeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request.Builder builder = chain.request().newBuilder();
		if (VapManager.getInstance().isExtraParamsEnabled()){
			Map<String, String> params = ExtraParams.getParams(VapManager.getInstance().getContext());

			if (params != null && params.size() > 0) {
				for (String key : params.keySet()) {
					String value = params.get(key);
					// header() replaces rather than appends, so a parameter overrides any caller
					// header of the same name.
					builder.header(key, value);
				}
			}
		}

		return chain.proceed(builder.build());
	}

}
