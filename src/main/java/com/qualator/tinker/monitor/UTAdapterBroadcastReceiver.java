package com.qualator.tinker.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told through the local broadcast "WDUT_INITED" that the analytics SDK is ready.
 */
public class UTAdapterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MonitorFlags.initialized = true;
    }
}
