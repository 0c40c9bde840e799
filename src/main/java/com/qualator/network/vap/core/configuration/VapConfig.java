/*
 * Collects the network client's settings. Callers chain Builder setters and call build(), which
 * runs validate() and then the private constructor, which copies each builder field into a new
 * VapConfig. validate() refuses signing without a non-zero code and fills in a CommonParams,
 * ClientFactory, HttpDns and LoginProvider when none was given: first an explicit value, then a
 * Strings lookup, then a built-in default. Once built, only ready and hpackEnabled can still
 * change, through their setters.
 */
package com.qualator.network.vap.core.configuration;

import com.jalnelix.vap.android.client.ClientFactory;
import com.qualator.network.vap.core.configuration.dns.HttpDns;
import com.qualator.network.vap.core.configuration.login.LoginProvider;
import com.qualator.network.vap.core.configuration.params.CommonParams;
import com.qualator.network.vap.util.Strings;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * 网络请求工具配置类
 */
public class VapConfig implements Configuration {
    private boolean enabled;
    private String appKey;
    private LoginProvider loginProvider;
    private ClientFactory clientFactory;//自定义ClientFactory

    private boolean retryEnabled;
    private boolean signatureEnabled;
    private String apiVersion;
    private boolean httpDnsEnabled;
    private HttpDns httpDns;
    private boolean cacheEnabled;
    private boolean blockOnRefresh;
    private boolean dnsCacheEnabled;
    private boolean verbose;
    /**
     * Stays null unless the builder held a non-empty list; the constructor then copies it into a
     * new ArrayList, so getInterceptors() returns null, not an empty list, when there are none,
     * and callers must check for null.
     */
    private List<Interceptor> interceptors = null;
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;
    private CommonParams commonParams;
    private boolean ready;
    private boolean blockingEnabled;
    /**
     * Zero means unset; validate() refuses any build with signing on while this is still 0.
     */
    private int signatureCode;
    private boolean hpackEnabled;

    /**
     * Runs only from build(), after validate() has written the defaults back into the builder, so
     * the collaborator fields copied here hold the resolved defaults rather than nulls.
     */
    private VapConfig(Builder builder) {
        this.enabled = builder.enabled;
        this.appKey = builder.appKey;
        this.loginProvider = builder.loginProvider;
        this.clientFactory = builder.clientFactory;
        this.retryEnabled = builder.retryEnabled;
        this.signatureEnabled = builder.signatureEnabled;
        this.apiVersion = builder.apiVersion;
        this.httpDnsEnabled = builder.httpDnsEnabled;
        this.httpDns = builder.httpDns;
        this.cacheEnabled = builder.cacheEnabled;
        this.blockOnRefresh = builder.blockOnRefresh;
        this.dnsCacheEnabled = builder.dnsCacheEnabled;
        this.verbose = builder.verbose;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.connectTimeout = builder.connectTimeout;
        this.commonParams = builder.commonParams;
        this.ready = builder.ready;
        this.blockingEnabled = builder.blockingEnabled;
        this.signatureCode = builder.signatureCode;
        this.hpackEnabled = builder.hpackEnabled;
        if (builder.interceptors != null && builder.interceptors.size() != 0) {
            this.interceptors = new ArrayList<>();
            this.interceptors.addAll(builder.interceptors);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public LoginProvider getLoginProvider() {
        return loginProvider;
    }

    public ClientFactory getClientFactory() {
        return clientFactory;
    }

    public boolean getHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public boolean getRetryEnabled() {
        return retryEnabled;
    }

    public boolean getSignatureEnabled() {
        return signatureEnabled;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public HttpDns getHttpDns() {
        return httpDns;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public boolean getBlockOnRefresh() {
        return blockOnRefresh;
    }

    public boolean getDnsCacheEnabled() {
        return dnsCacheEnabled;
    }

    public boolean getVerbose() {
        return verbose;
    }

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean getBlockingEnabled() {
        return blockingEnabled;
    }

    public int getSignatureCode() {
        return signatureCode;
    }

    /**
     * Off keeps the client on HTTP/1.1, so no HTTP/2 header compression is used.
     */
    public boolean getHPackEnabled() {
        return hpackEnabled;
    }

    public void setHpackEnabled(boolean hpackEnabled) {
        this.hpackEnabled = hpackEnabled;
    }

    /**
     * Fixed to false whatever httpDnsEnabled or the HttpDns in use says; nothing in the builder
     * changes it.
     */
    @Override
    public boolean isHttpDnsWithProxyEnabled() {
        return false;
    }

    /**
     * Defaults: retry, HTTP DNS, DNS cache, cache, verbose, ready and hpack are on; enabled,
     * signing, blockOnRefresh and blocking are off; each timeout is 10 * 1000 = 10000 and
     * apiVersion is "3.0.1". Fields with no setter below keep these values or stay null until
     * validate() fills them.
     */
    public static class Builder {
        private boolean enabled = false;
        private String appKey;
        private boolean retryEnabled = true;
        private boolean signatureEnabled = false;
        private String apiVersion = "3.0.1";
        private boolean httpDnsEnabled = true;
        private boolean dnsCacheEnabled = true;
        private List<Interceptor> interceptors;
        private boolean verbose = true;
        private LoginProvider loginProvider;
        private ClientFactory clientFactory;
        private HttpDns httpDns;
        private boolean blockOnRefresh = false;
        private boolean cacheEnabled = true;
        private long connectTimeout = 10 * 1000;
        private long readTimeout = 10 * 1000;
        private long writeTimeout = 10 * 1000;
        private CommonParams commonParams;
        private boolean ready = true;
        private boolean blockingEnabled = false;
        private int signatureCode;
        private boolean hpackEnabled = true;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setReady(boolean ready) {
            this.ready = ready;
            return this;
        }

        public Builder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        public Builder setSignatureEnabled(boolean signatureEnabled) {
            this.signatureEnabled = signatureEnabled;
            return this;
        }

        public Builder setHttpDnsEnabled(boolean httpDnsEnabled) {
            this.httpDnsEnabled = httpDnsEnabled;
            return this;
        }

        public Builder setDnsCacheEnabled(boolean dnsCacheEnabled) {
            this.dnsCacheEnabled = dnsCacheEnabled;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setLoginProvider(LoginProvider loginProvider) {
            this.loginProvider = loginProvider;
            return this;
        }

        public Builder setHPackEnabled(boolean hpackEnabled) {
            this.hpackEnabled = hpackEnabled;
            return this;
        }

        public Builder setVerbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        /**
         * A 0 argument is ignored, so it cannot clear a code set earlier: setSignatureCode(7)
         * followed by setSignatureCode(0) leaves 7.
         */
        public Builder setSignatureCode(int signatureCode) {
            if (signatureCode != 0) {
                this.signatureCode = signatureCode;
            }
            return this;
        }

        /**
         * Each call validates again and returns a new VapConfig; because validate() stores the
         * defaults in the builder, a second build reuses the collaborators resolved by the first.
         */
        public VapConfig build() {
            validate();
            return new VapConfig(this);
        }

        private void validate() {
            // setSignatureEnabled(true) without a non-zero setSignatureCode makes build() throw
            // IllegalArgumentException before any object is created.
            if (signatureEnabled && signatureCode == 0) {
                throw new IllegalArgumentException("mSignatureCode must be set except 0");
            }
            if (commonParams == null) {
                commonParams = CommonParams.instance;
            }
            // Same resolution order for ClientFactory, HttpDns and LoginProvider: an explicit
            // value wins; otherwise the Strings helper's result is used if it is non-null;
            // otherwise ClientFactory.DEFAULT, HttpDns.fallback or LoginProvider.fallback.
            if (clientFactory == null) {
                ClientFactory customizedClientFactory = Strings.defaultClientFactory();
                if (customizedClientFactory != null) {
                    clientFactory = customizedClientFactory;
                } else {
                    clientFactory = ClientFactory.DEFAULT;
                }
            }
            if (httpDns == null) {
                HttpDns customizedHttpDns = Strings.defaultHttpDns();
                if (customizedHttpDns != null) {
                    httpDns = customizedHttpDns;
                } else {
                    httpDns = HttpDns.fallback;
                }
            }
            if (loginProvider == null) {
                LoginProvider customizedLoginProvider = Strings.defaultLoginProvider();
                if (customizedLoginProvider != null) {
                    loginProvider = customizedLoginProvider;
                } else {
                    loginProvider = LoginProvider.fallback;
                }
            }
        }
    }
}
