package com.tencent.map.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Tencent location SDK's manager. No location service is here: a request is
 * answered (on the main thread) with the fix in the system property "campus.location"
 * ("latitude,longitude,city"), or fails with error 404 and no fix when it is not set.
 */
public class f {
    private static f instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int mode;
    private d last;
    private e listener;

    public static synchronized f a(Context context) {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public int a() {
        return mode;
    }

    public void a(int mode) {
        this.mode = mode;
    }

    /** The last fix reported, or null. */
    public d b() {
        return last;
    }

    public int a(h request, final e listener) {
        this.listener = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (f.this.listener != listener) {
                    return;
                }
                String[] fix = System.getProperty("campus.location", "").split(",", 3);
                if (fix.length < 3) {
                    listener.onLocationChanged(null, 404, "no location service");
                    return;
                }
                last = new d(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), fix[2]);
                listener.onLocationChanged(last, 0, "");
            }
        });
        return 0;
    }

    public void a(e listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
