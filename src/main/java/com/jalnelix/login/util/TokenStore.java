package com.jalnelix.login.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Token持久化存储工具类
 * 专门用于存储和管理access_token和refresh_token
 */
public class TokenStore {

    /**
     * 保存refresh_token到本地
     *
     * @param context Android上下文对象
     * @param refreshToken 要保存的refresh_token，为null时不保存
     */
    public static void saveRefreshToken(Context context, String refreshToken) {
        // A null token leaves the stored value untouched. An empty string is still saved, and
        // hasTokens then treats it as absent.
        if (refreshToken != null) {
            PrefsUtils.putString(context, "refresh_token", refreshToken);
        }
    }

    /**
     * 保存access_token到本地
     *
     * @param context Android上下文对象
     * @param accessToken 要保存的access_token，为null时不保存
     */
    public static void saveAccessToken(Context context, String accessToken) {
        // The same null rule applies as for refresh_token.
        if (accessToken != null) {
            PrefsUtils.putString(context, "access_token", accessToken);
        }
    }

    /**
     * 获取刷新令牌(refresh_token)
     * 
     * @param context 上下文对象
     * @return 返回存储的refresh_token字符串
     */
    public static String getRefreshToken(Context context) {
        return PrefsUtils.getString(context, "refresh_token");
    }

    /**
     * 获取访问令牌(access_token)
     * 
     * @param context 上下文对象
     * @return 返回存储的access_token字符串
     */
    public static String getAccessToken(Context context) {
        return PrefsUtils.getString(context, "access_token");
    }

    /**
     * 清除所有已存储的令牌信息
     * 
     * @param context 上下文对象
     */
    public static void clearTokens(Context context) {
        // Both keys are removed, so hasTokens reports false afterwards.
        PrefsUtils.remove(context, "refresh_token");
        PrefsUtils.remove(context, "access_token");
    }

    /**
     * 简单判断是否已持久化有令牌
     * 检查refresh_token和access_token是否都存在
     *
     * @param context 上下文对象
     * @return 如果两个令牌都存在则返回true，否则返回false
     */
    public static boolean hasTokens(Context context) {
        // Both keys must be non-empty, so a stored refresh_token alone, or an empty access_token,
        // gives false.
        return !TextUtils.isEmpty(PrefsUtils.getString(context, "refresh_token")) && !TextUtils.isEmpty(PrefsUtils.getString(context, "access_token"));
    }
}
