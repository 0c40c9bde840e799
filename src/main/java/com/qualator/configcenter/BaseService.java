package com.qualator.configcenter;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Request types of the config centre's call.
 */
public class BaseService {

    /**
     * Asks for the whole config map; the server compares client_key_cache_version with its own.
     */
    public static class GetConfigRequest extends BaseRequest {
        private long proxy_timestamp;
        private String client_key_cache_version;

        public long getProxy_timestamp() {
            return proxy_timestamp;
        }

        public void setProxy_timestamp(long proxy_timestamp) {
            this.proxy_timestamp = proxy_timestamp;
        }

        public String getClient_key_cache_version() {
            return client_key_cache_version;
        }

        public void setClient_key_cache_version(String client_key_cache_version) {
            this.client_key_cache_version = client_key_cache_version;
        }
    }
}
