/*
 * Queues crash reports and posts them over HTTP from a background pool. Both report overloads end
 * in one executor task that calls upload with a UTRequest. upload opens a POST with fixed headers
 * and ten-second timeouts, writes the request body, and on status 200 reads the reply through
 * readStream and copyStream, then parses it as JSON. Every outcome is only logged or printed, so
 * nothing flows back to the caller.
 */
package com.jalnelix.tinker.http;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CrashReporter {

    /**
     * Shared by every report; at most three uploads run at once, and further ones wait in the
     * executor's unbounded queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void report(final Context context, final Throwable throwable) {
        // The request is built on the calling thread; only the upload is deferred.
        report(context, new UTRequest(context, throwable));
    }

    /**
     * Returns at once; the caller gets neither the status nor any error from the upload.
     */
    public static void report(final Context context, final UTRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(request);
            }
        });
    }

    /**
     * Posts the request's body once, with no retry. The system property tinker.ut.collector
     * points it at another collector.
     */
    private static void upload(UTRequest request) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL utCollectorUrl = new URL(System.getProperty("tinker.ut.collector", "https://collector.example/ut/collect/0.2"));
            httpURLConnection = (HttpURLConnection) utCollectorUrl.openConnection();
            httpURLConnection.setRequestMethod("POST");
            // Output must be enabled before connect() is called below; setting it afterwards
            // throws.
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream; charset=utf-8");
            httpURLConnection.setRequestProperty("Referer", "https://app.example");
            httpURLConnection.setRequestProperty("Origin", "app.example");
            httpURLConnection.setRequestProperty("User-Agent", "Android/default APP(dafault/default) VAP/default");
            httpURLConnection.setRequestProperty("Host", "collector.example");
            httpURLConnection.connect();

            byte[] body = request.getBody();
            // A null body still sends the POST, with no payload, and the status is still read.
            if (body != null) {
                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                outputStream.write(body);
                outputStream.flush();
                outputStream.close();
            }

            int status = httpURLConnection.getResponseCode();
            byte[] responseData = null;
            // Only 200 reads the reply; any other code, including other 2xx codes, just logs the
            // status.
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = httpURLConnection.getInputStream();
                try {
                    responseData = readStream(inputStream);
                } finally {
                    inputStream.close();
                }
                // A reply that is not a JSON object throws here, which skips the body log below
                // and lands in the catch.
                JSONObject jsonObject = new JSONObject(new String(responseData));
                Log.e("Tinker.VapHttpClient", "jsonObject:" + jsonObject);
            } else {
                Log.e("Tinker.VapHttpClient", "error status:" + status);
            }
            Log.e("Tinker.VapHttpClient", "body:" + (body == null ? null : new String(body)));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The connection is null only when building the URL or opening it threw.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        copyStream(inputStream, bout);
        return bout.toByteArray();
    }

    static long copyStream(InputStream is, OutputStream os)
            throws IOException {

        return copyStream(is, os, new byte[2048]);
    }

    /**
     * Copies until read returns -1 and returns the byte count; for example, a 5000-byte stream
     * read in full chunks takes 2048, 2048 and 904 bytes and returns 5000.
     */
    static long copyStream(InputStream is, OutputStream os, byte[] buf)
            throws IOException {
        long sum = 0L;
        while (true) {
            int read = is.read(buf);
            if (-1 == read) {
                break;
            }
            os.write(buf, 0, read);
            sum += read;
        }
        return sum;
    }
}
