package com.koudai.compat.permission;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's permission request builder: with(activity).permission(s)(..)
 * .listener(..).request() asks the user for the permissions not yet granted, then calls
 * onGranted with all of them when every one is granted, else onDenied with those refused.
 */
public class PermissionRequest {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener listener;

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public PermissionRequest listener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        final String[] asked = permissions.toArray(new String[0]);
        PermissionUtils.request(activity, asked, new PermissionUtils.Result() {
            @Override
            public void onResult(List<String> denied) {
                if (listener == null) {
                    return;
                }
                if (denied.isEmpty()) {
                    listener.onGranted(new ArrayList<>(Arrays.asList(asked)));
                } else {
                    listener.onDenied(denied);
                }
            }
        });
    }
}
