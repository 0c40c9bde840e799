package com.qualator.network.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug support for the network layer: in a debuggable build it logs where calls go.
 */
public class DevSupportManager {
    private static final DevSupportManager instance = new DevSupportManager();

    public static DevSupportManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d("VapDev", "base url " + com.jalnelix.vap.android.VapClient.baseUrl);
        }
    }
}
