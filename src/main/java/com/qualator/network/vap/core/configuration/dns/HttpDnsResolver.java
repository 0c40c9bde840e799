/*
 * Resolves host names for OkHttp through the configured HttpDns and falls back to Dns.SYSTEM
 * whenever that yields nothing. lookup() returns HttpDns results only when isClosed() is true, the
 * host is not already an IP literal, and at least one returned string becomes an InetAddress;
 * every other path ends in a system lookup.
 */
package com.qualator.network.vap.core.configuration.dns;

import android.util.Log;

import com.qualator.network.vap.util.Strings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * http.DNS解析类
 */
public class HttpDnsResolver implements Dns {

    private HttpDns httpDns;

    public HttpDnsResolver(HttpDns httpDns) {
        this.httpDns = httpDns;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // A null host fails fast with UnknownHostException, the exception the Dns contract
        // declares for unresolvable names.
        if (host == null) {
            Log.e("WDDns", "hostname == null ");
            throw new UnknownHostException();
        }
        Log.e("WDDns", "lookup dns");
        List<InetAddress> addresses = null;

        if (httpDns.isClosed()) {
            long startTime = System.currentTimeMillis();
            try {
                if (Strings.isIp(host)) {
                    Log.e("WDDns", "is ip,use system dns");
                    return Dns.SYSTEM.lookup(host);
                }
                List<String> ipList = httpDns.lookupIps(host);
                addresses = new ArrayList<>();
                if (ipList != null && ipList.size() != 0) {
                    InetAddress result;
                    for (String ip : ipList) {
                        // If one string cannot be parsed, getByName throws. The catch then
                        // discards every address collected so far, and the method falls through to
                        // the system lookup instead of returning a partial list.
                        result = InetAddress.getByName(ip);
                        if (result == null) {
                            Log.e("WDDns", "InetAddress.getByName == null,continue.");
                            continue;
                        }
                        addresses.add(result);
                    }
                }
                if (addresses.size() != 0) {
                    Log.e("WDDns", "get from httpdns" + addresses);
                    return addresses;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                long endTime = System.currentTimeMillis();
                Log.e("WDDns", host + " use time: " + (endTime - startTime) + " ms");
            }
        } else {
            Log.e("WDDns", "httpdns is disable");
        }

        Log.e("WDDns", "can't get dns from httpdns,use system dns");

        return Dns.SYSTEM.lookup(host);
    }
}
