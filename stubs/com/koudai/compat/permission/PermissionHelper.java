package com.koudai.compat.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;

/**
 * Stand-in for the maker's start-up permission helper (its library can't be had here). Asks for
 * the permissions the app needs to start (storage, location, phone state, camera: the ones the
 * Application checks before its full launch) and calls onPermissionsGranted once all are granted.
 * While any is refused it shows a dialog: "settings" opens the app's settings page and asks again
 * when the activity comes back; "cancel" sends the broadcast SETTING_DIALOG_CANCEL (the asking
 * screen listens for it and closes).
 */
public class PermissionHelper {
    public static final String SETTING_DIALOG_CANCEL = "com.jalnelix.permission.SETTING_DIALOG_CANCEL";
    static final String[] NEEDED = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA};

    public static void requestPermissions(final Activity activity, final PermissionCallback callback) {
        PermissionUtils.request(activity, NEEDED, new PermissionUtils.Result() {
            @Override
            public void onResult(List<String> denied) {
                if (denied.isEmpty()) {
                    callback.onPermissionsGranted();
                } else if (!activity.isFinishing()) {
                    showSettingDialog(activity, callback, denied);
                }
            }
        });
    }

    private static void showSettingDialog(final Activity activity, final PermissionCallback callback, List<String> denied) {
        new AlertDialog.Builder(activity)
                .setMessage("需要以下权限才能使用：" + denied)
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askAgainOnReturn(activity, callback);
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.sendBroadcast(new Intent(SETTING_DIALOG_CANCEL).setPackage(activity.getPackageName()));
                    }
                })
                .show();
    }

    private static void askAgainOnReturn(final Activity activity, final PermissionCallback callback) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    requestPermissions(activity, callback);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }
}
