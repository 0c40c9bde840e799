package com.koudai.download;

import android.util.Log;

import com.koudai.AppContext;
import com.koudai.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's file downloader (its library can't be had here): a plain HTTP(S) GET
 * of the URL into the given path, one download at a time on a background thread, then onComplete
 * on that thread. A failed fetch deletes what it wrote. With WIFI_ONLY it fails at once when the
 * active connection isn't wifi.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final String path, final DownloadOption option, final DownloadCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                if (option == DownloadOption.WIFI_ONLY && !"wifi".equals(NetworkUtils.getNetworkType(AppContext.getContext()))) {
                    Log.i(TAG, "not on wifi, skipped " + url);
                } else {
                    ok = fetch(url, new File(path));
                }
                if (callback != null) {
                    callback.onComplete(ok, path);
                }
            }
        });
    }

    private static boolean fetch(String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Log.w(TAG, "download failed " + url, e);
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
