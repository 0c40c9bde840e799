/*
 * Fails fast before any network work. When the local store reports no connection, the call is
 * aborted with an ApiException carrying code -100000 and never reaches later interceptors.
 */
package com.qualator.network.vap.interceptor;

import com.jalnelix.vap.android.ApiException;
import com.qualator.network.vap.core.VapManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkCheckInterceptor implements Interceptor {


	@Override
	public Response intercept(Chain chain) throws IOException {

		if (!VapManager.getInstance().getLocalStore().isConnected()) {
			throw new ApiException(-100000, String.format("network error %s", "ConnectionInterceptor detect not have network"));
		}

		Request request = chain.request();

		return chain.proceed(request);
	}


}
