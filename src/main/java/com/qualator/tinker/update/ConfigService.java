package com.qualator.tinker.update;

import com.qualator.configcenter.BaseService;
import com.qualator.configcenter.VapService;

/**
 * The config centre's config call (VapService.getConfig) under the name the patch code uses.
 */
public interface ConfigService extends VapService {

    class GetConfigRequest extends BaseService.GetConfigRequest {
    }
}
