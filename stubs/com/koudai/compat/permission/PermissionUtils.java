package com.koudai.compat.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's runtime-permission helpers (their library can't be had here): checks
 * permissions, and asks the user for those missing through a headless fragment that receives the
 * system's answer (so the asking activity needs no onRequestPermissionsResult of its own).
 */
public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    static List<String> denied(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    interface Result {
        void onResult(List<String> denied);
    }

    /** Asks for the permissions not yet granted; result gets those still refused (empty: all granted). */
    static void request(Activity activity, String[] permissions, Result result) {
        List<String> denied = denied(activity, permissions);
        if (denied.isEmpty() || Build.VERSION.SDK_INT < 23) {
            result.onResult(denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.result = result;
        activity.getFragmentManager().beginTransaction().add(fragment, "koudai_permission_request")
                .commitAllowingStateLoss();
    }

    /** Headless fragment that asks the system once and hands the answer on. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Result result;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system without a caller: nothing to answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (result != null) {
                result.onResult(denied(getActivity(), permissions));
            }
        }
    }
}
