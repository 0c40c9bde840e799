package com.qualator.httpdns.cache;

import com.qualator.httpdns.model.Domain;

/**
 * Resolved domains, keyed by host.
 */
public interface DnsCache {
    Domain get(String host);

    void put(Domain domain);

    void remove(String host);

    void clear();

    boolean contains(String host);

    /**
     * Called when a lookup failed for want of a network.
     */
    void onNetworkUnavailable();
}
