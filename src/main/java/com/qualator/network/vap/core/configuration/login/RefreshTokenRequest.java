package com.qualator.network.vap.core.configuration.login;

import com.jalnelix.vap.android.BaseRequest;

/**
 * Body of login.getTokenRefresh; the refresh token travels in the context.
 */
public class RefreshTokenRequest extends BaseRequest {
}
