/*
 * Wraps the sign-in server's phone login, user-info refresh and logout calls. LoginApi declares
 * them for the API layer, and api() asks VapManager for a service object on each call. login and
 * refreshUserInfo build the request body and pass results through relay, which turns the API
 * layer's typed callback into the module's ResponseCallback. Logout has no wrapper here;
 * LogoutService calls api().logout directly.
 */
package com.jalnelix.login.d.a;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.login.d.LogoutRequest;
import com.jalnelix.login.d.b.ResponseCallback;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapManager;

/** The sign-in server's calls, through the API layer (VapManager must be started). */
public class RemoteLoginService {
    private static final RemoteLoginService instance = new RemoteLoginService();

    public interface LoginApi {
        /** request: {"phone", "code"} */
        @Api(name = "login.phoneLogin", version = "1.0", scope = "commonserver")
        void login(JSONObject request, com.qualator.network.vap.core.ResponseCallback<LoginResponse> callback);

        @Api(name = "login.getUserInfo", version = "1.0", scope = "commonserver")
        void refreshUserInfo(Object request, com.qualator.network.vap.core.ResponseCallback<LoginResponse> callback);

        @Api(name = "login.logout", version = "1.0", scope = "commonserver")
        void logout(LogoutRequest request, com.qualator.network.vap.core.ResponseCallback<Object> callback);
    }

    public static RemoteLoginService getInstance() {
        return instance;
    }

    public RemoteLoginService getService() {
        return this;
    }

    /**
     * Looks the service up from VapManager on every call instead of keeping it, so each call uses
     * whatever VapManager holds at that moment.
     */
    public LoginApi api() {
        return VapManager.getInstance().getService(LoginApi.class);
    }

    /**
     * Phone and code are sent as given; trimming is left to the caller, e.g. WdLoginActivity trims
     * the phone but not the code.
     */
    public void login(String phone, String code, ResponseCallback callback) {
        JSONObject request = new JSONObject();
        request.put("phone", phone);
        request.put("code", code);
        api().login(request, relay(callback));
    }

    public void refreshUserInfo(ResponseCallback callback) {
        // Sends an empty JSON object as the body, because the call takes no parameters of its own.
        api().refreshUserInfo(new JSONObject(), relay(callback));
    }

    private static com.qualator.network.vap.core.ResponseCallback<LoginResponse> relay(final ResponseCallback callback) {
        return new com.qualator.network.vap.core.ResponseCallback<LoginResponse>() {
            @Override
            public void onResult(LoginResponse result) {
                callback.onSuccess(result);
            }

            @Override
            public void onStatus(Status status) {
                callback.onFailure(status);
            }
        };
    }
}
