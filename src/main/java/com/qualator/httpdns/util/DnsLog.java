/*
 * Writes messages to logcat at error level under the tag HttpDNS, but only when CoreDNS is in
 * debug mode.
 */
package com.qualator.httpdns.util;

import android.util.Log;

import com.qualator.httpdns.core.CoreDNS;

public class DnsLog {
    public static void log(String msg) {
        if (CoreDNS.getInstance().isDebug()) {
            Log.e("HttpDNS", "msg[ " + msg + " ]");
        }
    }

}
