package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent location SDK's manager. No location service is here: a request is
 * answered (on the main thread) with the fix in the system property "campus.location"
 * ("latitude,longitude,city"), or fails with error 404 and no fix when it is not set.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int mode;
    private TencentLocation last;
    private TencentLocationListener listener;

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int getCoordinateType() {
        return mode;
    }

    public void setCoordinateType(int mode) {
        this.mode = mode;
    }

    /** The last fix reported, or null. */
    public TencentLocation getLastKnownLocation() {
        return last;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TencentLocationManager.this.listener != listener) {
                    return;
                }
                String[] fix = System.getProperty("campus.location", "").split(",", 3);
                if (fix.length < 3) {
                    listener.onLocationChanged(null, 404, "no location service");
                    return;
                }
                last = new TencentLocation(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2]);
                listener.onLocationChanged(last, 0, "");
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
