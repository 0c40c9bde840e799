/*
 * Reacts to connectivity broadcasts by comparing the network description from NetworkManager with
 * the one seen last. The first broadcast only records it. On later ones NetworkManager is
 * re-initialised, and when the description has changed while a network is connected, the HTTP DNS
 * server cache and the DNS cache are cleared and CoreDNS is asked to preload every domain again.
 */
package com.qualator.httpdns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.DnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.network.NetworkManager;
import com.qualator.httpdns.util.DnsLog;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Static, so the last seen description is shared by every receiver instance for the life of
     * the process; null means no broadcast has been handled yet.
     */
    private static String lastSp = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

                if (lastSp == null) {
                    lastSp = NetworkManager.getInstance(context).getNetworkInfo();
                    DnsLog.log("[NetworkStateReceiver]=>onReceive()=>current sp and network => " + lastSp);
                } else {
                    // On every broadcast after the first, NetworkManager is re-initialised before
                    // its description is read and compared.
                    NetworkManager.getInstance(context).init();
                    String currentSp = NetworkManager.getInstance(context).getNetworkInfo();

                    // When no network is connected, lastSp stays unchanged, so the change is still
                    // detected on the next broadcast that arrives while connected.
                    if (currentSp != null && !currentSp.equals(lastSp) && isNetworkAvailable(context)) {

                        DnsLog.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache and refresh cache => " + lastSp);

                        lastSp = currentSp;

                        //sp改变的时候需要刷新缓存
                        refreshCacheOnChange();
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获取网络是否可用
    public boolean isNetworkAvailable(Context context) {

        boolean flag = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns false when there is no active network, when that network is not connected,
            // or when the lookup throws.
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }


    /**
     * sp发生变化的时候刷新缓存
     */
    public void refreshCacheOnChange() {

        // The server cache is cleared first and the cached domains next, so the preload that
        // follows resolves everything afresh.
        CoreDNS.getInstance().clearHttpDnsServerCache();
        DnsCache dnsCache = CoreDNS.getInstance().getCacheManager();
        if (dnsCache != null) {
            dnsCache.clear();
        }


        //重新预加载域名
        CoreDNS.getInstance().preLoadAll();

    }

}
