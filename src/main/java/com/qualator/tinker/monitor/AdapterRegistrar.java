/*
 * Registers one shared receiver with the app-local broadcast manager for the "WDUT_INITED" action.
 * Any failure during registration is only printed.
 */
package com.qualator.tinker.monitor;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class AdapterRegistrar {
    /**
     * A single static instance is used for every registration, whichever context is passed.
     */
    public static UTAdapterBroadcastReceiver adapterReceiver = new UTAdapterBroadcastReceiver();

    public AdapterRegistrar() {
    }

    public static void registerAdapterReceiver(Context context) {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(adapterReceiver, new IntentFilter("WDUT_INITED"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
