/*
 * Declares the DNS-over-HTTP service the client can plug in, plus fallback, the instance VapConfig
 * uses when none is supplied. HttpDnsResolver reads isClosed() and lookupIps() from it to decide
 * how a host is resolved.
 */
package com.qualator.network.vap.core.configuration.dns;

import android.util.Log;

import java.util.List;

public interface HttpDns {

    boolean isEnabled();

    boolean isClosed();

    void markDomainSuccess(String domain);

    void setFailMaxCount(int count);

    String getIp(String domain);

    void closeSdk();

    void removeHost(String host);

    List<String> lookupIps(String hostname);

    /**
     * Only logs: both lookups return null and both flags return false. HttpDnsResolver asks
     * lookupIps only when isClosed() is true, so with this instance every host goes straight to
     * system DNS.
     */
    HttpDns fallback = new HttpDns() {
        @Override
        public String getIp(String domain) {
            return null;
        }

        @Override
        public List<String> lookupIps(String hostname) {
            return null;
        }

        @Override
        public void removeHost(String host) {
            Log.e("DefaultHttpDns", "removeHttpDns:" + host);
        }

        @Override
        public void closeSdk() {
            Log.e("DefaultHttpDns", "closeSDK");
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void markDomainSuccess(String domain) {
            Log.e("DefaultHttpDns", "ipFailureDomainSuccess:" + domain);
        }

        @Override
        public void setFailMaxCount(int count) {
            Log.e("DefaultHttpDns", "httpDnsFailMaxCount:" + count);
        }

        @Override
        public boolean isClosed() {
            return false;
        }
    };

}
