package com.qualator.network.vap.core.configuration;

/**
 * The settings the interceptors read from VapConfig.
 */
public interface Configuration {
    /**
     * Whether HTTP DNS is used while a system proxy is set.
     */
    boolean isHttpDnsWithProxyEnabled();
}
