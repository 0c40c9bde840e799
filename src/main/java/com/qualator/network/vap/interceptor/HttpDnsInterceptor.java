/*
 * Sends a request to an IP address obtained from HttpDns while keeping the original host in the
 * Host header. If the IP attempt throws or returns 400 or above, it falls back to the domain URL
 * on a separate client call. Some requests go straight through: those marked x-localdns: 1, those
 * behind a system proxy (unless the configuration allows it), IP-literal hosts, and HTTPS while
 * HttpDns reports disabled. Fallbacks are tallied in a counter shared by all instances, and at ten
 * the SDK is closed.
 */
package com.qualator.network.vap.interceptor;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.Configuration;
import com.qualator.network.vap.core.configuration.dns.HttpDns;
import com.qualator.network.vap.util.Strings;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDnsInterceptor implements Interceptor {
	private boolean useAltClient = false;
	private HttpDns httpDns;

	/**
	 * Shared by every instance and only ever incremented here, so the threshold counts fallbacks
	 * process-wide.
	 */
	private static final AtomicInteger failCount = new AtomicInteger(0);

	public HttpDnsInterceptor(HttpDns httpDns, boolean useAltClient) {
		if(httpDns == null)
			throw new IllegalArgumentException("IHttpDns can't be null");
		this.httpDns = httpDns;
		this.useAltClient = useAltClient;
	}

	public HttpDnsInterceptor() {
		this(HttpDns.fallback, false);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		VapManager vapManager = VapManager.getInstance();
		Configuration config = vapManager.getConfiguration();
		Request oldRequest = chain.request();
		Response response = null;
		// isClosed() returning true is the path that attempts HttpDNS; otherwise the request goes
		// out unchanged.
		if (httpDns != null && httpDns.isClosed()) {
			// domain holds the full URL string, not just the host; getIp, removeHost and the
			// retries all receive it.
			String domain = oldRequest.url().toString();
			String value = oldRequest.header("x-localdns");
			// The retries below add this header, so a retry that passes through this interceptor
			// again is not rewritten to an IP.
			if (!TextUtils.isEmpty(value) && value.equals("1")) {
				vapManager.logError("HttpDNS", "Header X-LocalDNS is 1.using original url");
				response = chain.proceed(oldRequest);
			} else if (!config.isHttpDnsWithProxyEnabled() && isProxySet(vapManager.getContext())) {
				vapManager.logError("HttpDNS", "ProxyExist using localDNS");
				response = chain.proceed(oldRequest);
			} else {
				String domainName = Strings.getHost(domain);
				if (Strings.isIpAddress(domainName)) {
					vapManager.logError("HttpDNS", "the address contains ip,don't need to httpdns");
					response = chain.proceed(oldRequest);
				} else if (oldRequest.isHttps() && !httpDns.isEnabled()) {
					vapManager.logError("HttpDNS", "Protocol is https,use url to connect");
					response = chain.proceed(oldRequest);
				} else {
					String ipUrl = httpDns.getIp(domain);
					if (ipUrl != null && !ipUrl.equals("")) {
						Request.Builder newRequest = oldRequest.newBuilder();
						// The Host header keeps the domain name while the connection goes to the
						// IP.
						Request newRequet = newRequest.url(ipUrl)
								.header("host", domainName)
								.build();
						vapManager.logError("HttpDNS", "Replaced with ip,now the ipUrl is " + ipUrl);
						try {
							response = chain.proceed(newRequet);
						} catch (Exception e) {
							vapManager.logError("HttpDNS", "exception message=>" + e.getMessage());
							// Socket-closed and canceled failures are rethrown as-is, with no
							// cache eviction, no retry and no count.
							if(e instanceof SocketException && "Socket closed".equalsIgnoreCase(e.getMessage())) {
								// ignore socket closed
								vapManager.logError("HttpDNS", "Socket closed. ignore it==>"+newRequet);
								throw e;
							}

							if(e instanceof IOException && "Canceled".equalsIgnoreCase(e.getMessage())) {
								// ignore canceled calls
								vapManager.logError("HttpDNS", "Canceled. ignore it==>"+newRequet);
								throw e;
							}

							// Other failures evict the cached entry and resend to the original URL
							// on a new call. The resend drops the Host override and sets
							// x-localdns; useAltClient selects the cache client.
							httpDns.removeHost(domain);
							vapManager.logError("HttpDNS", "chain error,retry with domain => " + response);

							vapManager.logError("HttpDNS", "remove httpdns because failed");

							vapManager.logError("HttpDNS", "fail to connect with ip,now retry with domain");
							response = (useAltClient ? vapManager.getCacheClient() : vapManager.getHttpClient()).newCall(newRequet.newBuilder().url(domain)
									.removeHeader("host")
									.addHeader("x-localdns", "1").build())
									.execute();

							// and update httpdns cache
							if (response != null && response.code() >= 200 && response.code() < 400) {
								// Only a 2xx or 3xx retry is counted. For example, the tenth
								// counted fallback makes count 10, which reports the count, evicts
								// the host and closes the SDK.
								httpDns.markDomainSuccess(domain);
								int count = failCount.incrementAndGet();
								if (count >= 10) {
									httpDns.setFailMaxCount(count);
									httpDns.removeHost(domain);
									httpDns.closeSdk();
								}
							}
							return response;
						}

						// 状态码大于400时，尝试localDns重试
						if (response != null && response.code() >= 400) {
							// A 400+ response from the IP is counted the same way, then closed
							// before the domain retry so its connection is released.
							httpDns.markDomainSuccess(domain);
							int count = failCount.incrementAndGet();
							if (count >= 10) {
								httpDns.setFailMaxCount(count);
								httpDns.removeHost(domain);
								httpDns.closeSdk();
							}
							httpDns.removeHost(domain);
							vapManager.logError("HttpDNS", "remove httpdns because failed");
							vapManager.logError("HttpDNS", "fail to connect with ip,now retry with domain => " + response);
							response.close();
							response = (useAltClient ? vapManager.getCacheClient() : vapManager.getHttpClient())
									.newCall(response.request().newBuilder().url(domain)
									.removeHeader("host")
									.addHeader("x-localdns", "1").build())
									.execute();
						}
					}
					// get ip failure, call localDns
					else {
						vapManager.logError("HttpDNS", "can't get ip from httpdns,not replace with ip==>" + oldRequest.url());
						response = chain.proceed(oldRequest);
					}
				}
			}
		} else {
			vapManager.logError("HttpDNS", "getHttpDns is null or httpdns is disable");
			response = chain.proceed(oldRequest);
		}
		return response;
	}

	/**
	 * Reports a proxy only when a host is found and the port is not -1. Newer platforms read the
	 * http.proxyHost and http.proxyPort system properties; older ones ask android.net.Proxy. A
	 * missing port becomes -1, and an unparsable one throws inside the try; both give false.
	 */
	public static boolean isProxySet(Context context) {
		boolean proxySet = false;
		final int sdkVersion = Build.VERSION.SDK_INT;
		try {
			String proxyHost = null;
			int port = -1;
			if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				proxyHost = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				port = Integer.parseInt((portStr != null ? portStr : "-1"));
			} else {
				proxyHost = Proxy.getHost(context);
				port = Proxy.getPort(context);
			}
			proxySet = !(proxyHost == null || port == -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxySet;
	}
}
