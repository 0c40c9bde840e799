package com.qualator.configcenter;

import com.jalnelix.vap.android.Api;
import com.qualator.network.vap.core.ResponseCallback;

import java.util.Map;

/**
 * The same call under the newer API version.
 */
public interface HighVapService {
    @Api(scope = "commonserver", name = "config.getConfig", version = "2.0")
    void getConfig(BaseService.GetConfigRequest request, ResponseCallback<Map> callback);
}
