package com.qualator.network.vap.dns;

import com.qualator.network.vap.util.Triple;

/**
 * The client builder, the HttpDns and the "update cache" flag an HTTP-DNS task configures.
 */
public class DnsTaskParams<A, B, C> extends Triple<A, B, C> {
    public void setBuilder(A builder) {
        this.first = builder;
    }

    public void setHttpDns(B httpDns) {
        this.second = httpDns;
    }

    public void setUpdateCache(C updateCache) {
        this.third = updateCache;
    }
}
