/*
 * Declares the reporting callbacks for cache hits, DNS failures, per-domain IP failures and
 * failure counts; UtStatsReporter implements them.
 */
package com.qualator.httpdns.stats;

public interface StatsReporter {
    void reportCacheHit(String url, boolean isHit, int time, String failReaseon);
    void reportDnsFailure(boolean isHttpDns, String failReaseon, long time);
    void reportIpFailDomain(String domain);
    void reportHttpDnsFailCount(int failCount);
    void reportDnsServerFailCount(int httpDnsFailMaxCount);
}
