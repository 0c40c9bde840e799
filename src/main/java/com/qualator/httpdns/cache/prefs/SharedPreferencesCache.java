/*
 * Stores DNS Domain records as JSON in one SharedPreferences file, named by http_dns_sp_name and
 * accessed through SpUtils. Each key joins NetworkManager's current network description, a dash
 * and the formatted host, so a host has a separate entry per network and lookups see only the
 * entries for the network active at call time. put stamps the domain with that network and a time
 * in seconds before saving, and get parses the record back into a Domain.
 */
package com.qualator.httpdns.cache.prefs;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.qualator.httpdns.R;
import com.qualator.httpdns.cache.DnsCache;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.util.DnsLog;
import com.qualator.httpdns.util.SpUtils;
import com.qualator.httpdns.util.UrlUtils;

public class SharedPreferencesCache  implements DnsCache {

	private Context context;

	public SharedPreferencesCache(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can't be null");
		}
		// Keeps the application context so the cache does not hold an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Recomputed on every call, so a network change between put and get makes get look under a
	 * different key.
	 */
	private String buildKey(String host) {
		NetworkManager networkMgr = NetworkManager.getInstance(context);
		String url = networkMgr.getNetworkInfo() + "-" + UrlUtils.format(host);

		DnsLog.log("filename:" + context.getString(R.string.http_dns_sp_name) + "[SharedPreferencesCache]=>getKey()=>" + url);

		return url;
	}

	@Override
	public void clear() {
		if (context == null) {
			return;
		}
		DnsLog.log("filename:" + context.getString(R.string.http_dns_sp_name) + "[SharedPreferencesCache]=>clear()");

		// Wipes the whole file, which removes the entries for every network, not just the current
		// one.
		SpUtils.clear(context, context.getString(R.string.http_dns_sp_name));

	}

	@Override
	public Domain get(String key) {
		if (context == null) {
			return null;
		}

		DnsLog.log("filename:" + context.getString(R.string.http_dns_sp_name) + "[SharedPreferencesCache]=>get()=>" + key);
		// A missing key yields null or empty data, which parseDomain turns into null.
		Domain domain = parseDomain(SpUtils.getString(context, context.getString(R.string.http_dns_sp_name), buildKey(key)));

		DnsLog.log("filename:[SharedPreferencesCache]=>get()=>parse=>" + domain);

		return domain;
	}

	@Override
	public boolean contains(String key) {
		if (context == null) {
			return false;
		}

		return SpUtils.contains(context, context.getString(R.string.http_dns_sp_name), buildKey(key));
	}

	@Override
	public void put(Domain domain) {
		if (context == null) {
			return;
		}

		DnsLog.log("filename:" + context.getString(R.string.http_dns_sp_name) + "[SharedPreferencesCache]=>put()=>" + domain);

		if (domain != null) {
			NetworkManager networkMgr = NetworkManager.getInstance(context);
			// Records which network the address was resolved on, matching the prefix of the key it
			// is saved under.
			domain.sp = networkMgr.getNetworkInfo();
			// Stored in seconds, not milliseconds.
			domain.lastTime = System.currentTimeMillis() / 1000;

			// The key comes from domain.host; a null domain is skipped without writing anything.
			SpUtils.putString(context, context.getString(R.string.http_dns_sp_name), buildKey(domain.host), toJson(domain));
			DnsLog.log("[SharedPreferencesCache]=>put()=>put domain success => " + domain);
		}

	}

	@Override
	public void remove(String host) {
		if (context == null) {
			return;
		}

		String k = buildKey(host);
		SpUtils.remove(context, context.getString(R.string.http_dns_sp_name), k);

		DnsLog.log("filename:" + context.getString(R.string.http_dns_sp_name) + "[SharedPreferencesCache]=>remove()=>" + k + " => " + host);

	}

	/**
	 * Entries are kept per network, so an offline spell leaves them for when it returns.
	 */
	@Override
	public void onNetworkUnavailable() {
		DnsLog.log("[SharedPreferencesCache]=>onNetworkUnavailable()");
	}

	public static Domain parseDomain(String jsonData) {
		// Null or empty input returns null, and a parse exception is printed and also yields null.
		if (jsonData == null || jsonData.equals("")) {
			return null;
		}

		Domain domain = null;
		try {
			domain = JSON.parseObject(jsonData, Domain.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return domain;
	}

	public static String toJson(Domain domain) {
		// A null domain gives null rather than the JSON text "null".
		if (domain == null) {
			return null;
		}
		return JSON.toJSONString(domain);
	}

}
