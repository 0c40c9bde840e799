/*
 * Passes a LogoutRequest to the server's logout API and hands the API layer's result or status to
 * the module's own ResponseCallback, so callers never deal with the API layer's callback type.
 */
package com.jalnelix.login.d;

import com.jalnelix.login.d.a.RemoteLoginService;
import com.jalnelix.login.d.b.ResponseCallback;
import com.jalnelix.vap.android.Status;

/** The server's logout call. */
public class LogoutService {
    public static void logout(LogoutRequest request, final ResponseCallback callback) {
        RemoteLoginService.getInstance().api().logout(request, new com.qualator.network.vap.core.ResponseCallback<Object>() {
            @Override
            public void onResult(Object result) {
                callback.onSuccess(result);
            }

            @Override
            public void onStatus(Status status) {
                callback.onFailure(status);
            }
        });
    }
}
