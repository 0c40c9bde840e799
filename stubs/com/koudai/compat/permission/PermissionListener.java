package com.koudai.compat.permission;

import java.util.List;

/** Stand-in for the maker's permission listener: the outcome of a PermissionRequest. */
public interface PermissionListener {
    /** All asked permissions are granted (the list holds them all). */
    void onGranted(List<String> granted);

    /** At least one asked permission was refused (the list holds those refused). */
    void onDenied(List<String> denied);
}
