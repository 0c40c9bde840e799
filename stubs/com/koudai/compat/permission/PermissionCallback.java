package com.koudai.compat.permission;

/** Stand-in for the maker's callback of PermissionHelper: every needed permission is granted. */
public interface PermissionCallback {
    void onPermissionsGranted();
}
