/*
 * Checks the app's signing certificate by requiring the absolute hash code of its first signature
 * to equal one of two stored values. A null context or any exception while reading the package
 * info yields true, so false comes back only for a readable signature that matches neither value.
 */
package com.jalnelix.campus.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignatureChecker {

    private static final int CODE_S = 201962120;
    private static final int CODE_D = 1714593673;

    public static boolean isSignatureValid(Context context) {
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                int signatureCode = Math.abs(packageInfo.signatures[0].hashCode());
                if (signatureCode == CODE_S || signatureCode == CODE_D) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return true;//Always true.
            }
        }

        return true;
    }

}
