/*
 * Builds the parameter map attached to API requests. getParams starts from buildParams, which
 * gathers the app version code, device id, app status, operator, network and session values from
 * the VapManager context, plus ExtraParams outside dev mode. It then adds login fields read from
 * VapManager when the user is logged in. VapConfig installs the shared instance when no other is
 * given, and TokenRefresher builds its refresh parameters from the configured one.
 */
package com.qualator.network.vap.core.configuration.params;

import android.content.Context;
import android.text.TextUtils;

import com.koudai.lib.device.DeviceIdInfo;
import com.koudai.lib.device.DeviceIdManager;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.ParamsProvider;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.util.DeviceInfo;
import com.qualator.network.vap.util.ExtraParams;
import com.qualator.network.vap.util.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用网络参数
 */
public class CommonParams implements ParamsProvider {

    public static final CommonParams instance = new CommonParams();
    /**
     * -1 means not yet read. Once set, it holds the parsed version code, or 0 when the code is
     * empty or not an integer, for the rest of the process.
     */
    private static int cachedApiVersion = -1;
    private static final Object lock = new Object();

    private static int getApiVersionCode(Context context) {
        if (cachedApiVersion == -1) {
            synchronized (lock) {
                try {
                    String versionCode = DeviceInfo.getVersionCode(context);
                    if (Strings.isNotEmpty(versionCode)) {
                        // "42" caches 42. Text such as "1.2" makes parseInt throw, and the catch
                        // stores 0, so apiv is never sent as -1.
                        cachedApiVersion = Integer.parseInt(versionCode);
                    } else {
                        cachedApiVersion = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cachedApiVersion = 0;
                }
            }
        }
        return cachedApiVersion;
    }

    private static String getDeviceId(Context context) {
        DeviceIdInfo deviceIdInfo = DeviceIdManager.getDeviceIdInfo(context);

        // A null info object and an empty id both return "", so the deviceId key is always present
        // with a string value.
        if (deviceIdInfo == null) {
            return "";
        }
        if (Strings.isEmpty(deviceIdInfo.deviceId)) {
            return "";
        }
        return deviceIdInfo.deviceId;
    }

    @Override
    public final Map<String, Object> getParams(Api api) {
        Map<String, Object> params = new HashMap<>();
        Context context = VapManager.getInstance().getContext();
        Map<String, Object> commonParams = buildParams(context);

        // Common values go in first, so the login keys added below replace any same-named key that
        // came from buildParams or ExtraParams.
        if (commonParams != null && commonParams.size() != 0) {
            params.putAll(commonParams);
        }

        // Logged in: is_login is "1", and each identity value is added only if non-empty; the
        // single uss value is sent under three keys. Logged out: only is_login "0" is added.
        if (isLogin()) {
            params.put("is_login", "1");

            String userId = getUserId();
            if (Strings.isNotEmpty(userId)) {
                params.put("userID", userId);
            }

            String wduserId = getWdUserId();
            if (Strings.isNotEmpty(wduserId)) {
                params.put("wduserID", wduserId);
            }

            String uss = getUss();
            if (Strings.isNotEmpty(uss)) {
                params.put("kduss", uss);
                params.put("wduss", uss);
                params.put("uss", uss);
            }

            String token = getToken();
            if (!TextUtils.isEmpty(token)) {
                params.put("token", token);
            }
        } else {
            params.put("is_login", "0");
        }

        return params;
    }

    private Map<String, Object> buildParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        final boolean isDebug = VapManager.getInstance().isDevMode();
        // ExtraParams are left out in dev mode. When present, they are added first, so the fixed
        // keys below, such as apiv, overwrite any duplicates.
        if (!isDebug) {
            params.putAll(ExtraParams.getParams(context));
        }
        params.put("apiv", getApiVersionCode(context));
        params.put("deviceId", getDeviceId(context));
        params.put("appstatus", getAppStatus(context));
        params.put("operator", getOperator(context));
        params.put("network", getNetwork(context));
        params.put("netsubtype", getNetSubType(context));
        params.put("sessionid", getSessionId(context));
        return params;
    }

    /**
     * These getters cache nothing; every getParams call reads the current values from VapManager
     * again.
     */
    public final String getUserId() {
        return VapManager.getInstance().getUserId();
    }

    public final String getWdUserId() {
        return VapManager.getInstance().getSellerId();
    }

    public final String getUss() {
        return VapManager.getInstance().getUss();
    }

    public final boolean isLogin() {
        return VapManager.getInstance().isLogin();
    }

    public final String getToken() {
        return VapManager.getInstance().getAccessToken();
    }

    private String getAppStatus(Context context) {
        return DeviceInfo.getAppStatus(context);
    }

    private int getOperator(Context context) {
        return DeviceInfo.getOperator(context);
    }

    private String getNetwork(Context context) {
        return DeviceInfo.getNetwork(context);
    }

    private String getNetSubType(Context context) {
        return DeviceInfo.getNetwork(context);
    }

    private String getSessionId(Context context) {
        return DeviceInfo.getSessionId(context);
    }

}
