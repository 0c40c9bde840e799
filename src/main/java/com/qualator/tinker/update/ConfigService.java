package com.qualator.tinker.update;

import com.qualator.configcenter.BaseService;
import com.qualator.configcenter.VapService;

/**
 * The config centre's config call (VapService.getConfig) under the name the patch code uses; its
 * request names the keys wanted.
 */
public interface ConfigService extends VapService {

    class GetConfigRequest extends BaseService.GetConfigRequest {
        private String[] key;

        public String[] getKey() {
            return key;
        }

        public void setKey(String[] key) {
            this.key = key;
        }
    }
}
