/*
 * Checks each response after the chain runs. While HttpDns is active (isClosed() true), it counts
 * every response that is null or not exactly 200, so a 304 counts too, in a per-instance counter.
 * From the fifth such response on, each further failure reports the count, evicts the request URL
 * from the DNS cache and closes the SDK. A 200 only logs and never resets the counter.
 */
package com.qualator.network.vap.interceptor;

import android.util.Log;

import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.dns.HttpDns;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDnsMonitorInterceptor implements Interceptor{

	private AtomicInteger failCount = new AtomicInteger(0);

	@Override
	public Response intercept(Chain chain) throws IOException {

		Request request = chain.request();

		Response response = chain.proceed(request);

		HttpDns httpDns = VapManager.getInstance().getConfiguration().getHttpDns();
		if(httpDns!=null && httpDns.isClosed()){
			if(response ==null || response.code() != 200){
				int count = failCount.incrementAndGet();
				VapManager.getInstance().logError("WDDns", "failCount++"+count);
				if(count>=5){
					//关闭httpdns
					Log.e("WDDns", "close httpdns");
					httpDns.setFailMaxCount(count);
					httpDns.removeHost(request.url().toString());//清空以前的dns缓存
					httpDns.closeSdk();
				}
			}else{
				VapManager.getInstance().logError("WDDns", "HttpDnsMonitorInterceptor get success");
			}
		}
		return response;
	}
}
