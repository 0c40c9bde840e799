package com.jalnelix.wdupdate.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 版本比较等工具
 */
public class UpdateUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Object checkNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * 按点分隔的数字逐段比较，如 1.10.0 新于 1.9.2；缺的段按 0 算，任一版本为空或含非数字段时为 false
     */
    public static boolean isNewVersion(String version, String current) {
        Integer result = compare(version, current);
        return result != null && result > 0;
    }

    /**
     * 两个配置中版本较新的一个，版本相同时取第一个；无法比较时为 null
     */
    public static UpdateResponse getNewerResponse(UpdateResponse first, UpdateResponse second) {
        Integer result = compare(first.versionName, second.versionName);
        return result == null ? null : result >= 0 ? first : second;
    }

    private static Integer compare(String a, String b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) {
            return null;
        }
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
                if (diff != 0) {
                    return diff;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
