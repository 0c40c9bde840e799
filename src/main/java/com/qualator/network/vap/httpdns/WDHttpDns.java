/*
 * Adapts the CoreDNS singleton to the HttpDns interface the interceptors use. URL replacement,
 * cached-IP lookup, cache eviction and shutdown go to CoreDNS, and failure figures go to its stats
 * reporter when one exists. The enable check reads the VapManager configuration instead.
 */
package com.qualator.network.vap.httpdns;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.httpdns.stats.StatsReporter;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.core.configuration.dns.HttpDns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 基于 CoreDNS 的 HttpDns 实现。
 */
public class WDHttpDns implements HttpDns{
	
	private static final Pattern IP_PATTERN = Pattern
			.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

	public boolean isIpAddress(String addr)  {
		return IP_PATTERN.matcher(addr).matches();
	}


	@Override
	public String getIp(String domain) {
		return CoreDNS.getInstance().getReplacedUrl(domain);
	}

	@Override
	public List<String> lookupIps(String domain) {
		Domain cached = CoreDNS.getInstance().getDomain(domain);
		if(cached!=null && cached.ips !=null){
			List<Ip> ipList = cached.ips;
			List<String> iplist_real = new ArrayList<String>();
			for(Ip ip :ipList){
				if(isIpAddress(ip.ip)){
					iplist_real.add(ip.ip);
				}
			}
			// An empty result becomes null, so callers get the same value for a cache miss and for
			// an entry with no usable address.
			return iplist_real.size() ==0 ?null:iplist_real;
		}else{
			return null;
		}
	}

	@Override
	public void removeHost(String domain) {
		CoreDNS.getInstance().getCacheManager().remove(domain);
	}

	@Override
	public void closeSdk(){
		CoreDNS.getInstance().setEnableHttpDns(false);
	}

	@Override
	public boolean isEnabled() {
		return VapManager.getInstance().getConfiguration().getHttpDnsEnabled();
	}

	@Override
	public void markDomainSuccess(String domain) {
		StatsReporter reporter =  CoreDNS.getInstance().getStatsReporter();
		if(reporter!=null){
			reporter.reportIpFailDomain(domain);
		}
	}

	@Override
	public void setFailMaxCount(int total) {
		StatsReporter reporter =  CoreDNS.getInstance().getStatsReporter();
		if(reporter!=null){
			reporter.reportHttpDnsFailCount(total);
		}
	}

	@Override
	public boolean isClosed() {
		// Returns the CoreDNS enable flag, which closeSdk sets to false; the interceptors treat
		// true as the go-ahead to use HttpDNS.
		return CoreDNS.getInstance().isEnableHttpDns();
	}


}
