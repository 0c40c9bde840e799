/*
 * Wraps connectivity lookups so callers get null or false instead of an exception, with
 * isConnected built on getActiveNetworkInfo.
 */
package com.qualator.network.vap.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Queries the active network from the ConnectivityManager.
 */
public class NetworkInfoProvider {
    private Context context;

    public NetworkInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns null when there is no active network, or when the service lookup or query throws;
     * the error is only printed.
     */
    public NetworkInfo getActiveNetworkInfo() {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager diagnosticsManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = diagnosticsManager.getActiveNetworkInfo();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return networkInfo;
    }

    public boolean isConnected() {
        try {
            NetworkInfo networkInfo = getActiveNetworkInfo();
            // False covers no network, a network not yet connected, and any failure in the lookup.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
