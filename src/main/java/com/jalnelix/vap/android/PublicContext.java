package com.jalnelix.vap.android;

import java.util.Map;

/**
 * Supplies the "context" map sent with every call of a service.
 */
public interface PublicContext {
    Map<String, Object> getParams(Api api);
}
