package com.qualator.httpdns.fetch;

import com.qualator.httpdns.model.Domain;

import java.util.List;

/**
 * Resolves a comma-separated list of hosts; null when nothing could be fetched.
 */
public interface DnsProvider {
    List<Domain> requestDns(String hosts);
}
