package com.qualator.configcenter;

import com.jalnelix.vap.android.Api;
import com.qualator.network.vap.core.ResponseCallback;

import java.util.Map;

/**
 * The config centre's call: the result is the key to value map.
 */
public interface VapService {
    @Api(scope = "commonserver", name = "config.getConfig", version = "1.0")
    void getConfig(BaseService.GetConfigRequest request, ResponseCallback<Map> callback);
}
