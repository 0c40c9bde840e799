/*
 * Extends Fresco's OkHttp network fetcher so that each download is timed and its size, duration or
 * error is reported through UtEventReporter. fetch stamps submitTime, sends a GET with no-store
 * cache control, and registers a cancellation hook on the producer context. The OkHttp callback
 * then either streams the body into the pipeline callback or routes the error through
 * notifyResult. Reports look up the original URL in ImageConfig's URL map, keyed by the URL that
 * was actually fetched.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.common.logging.FLog;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.qualator.wdimage.imagelib.ImageConfig;
import com.qualator.wdimage.imagelib.util.UtEventReporter;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 配置okHttp的请求头, 拓展上报图片的size以及请求耗时
 */
public class OkHttpFetcher extends OkHttpNetworkFetcher {

    /**
     * fetch creates its calls on this client directly.
     */
    private final OkHttpClient client;
    private Executor executor;

    public OkHttpFetcher(OkHttpClient okHttpClient) {
        super(okHttpClient);
        client = okHttpClient;
        // The dispatcher's executor is the pool that OkHttp runs enqueued calls on; cancellations
        // requested on the main thread are posted there.
        executor = okHttpClient.dispatcher().executorService();
    }

    @Override
    public void fetch(final OkHttpNetworkFetchState fetchState, final NetworkFetcher.Callback callback) {

        // Start point for the duration that reportFetchTime measures.
        fetchState.submitTime = SystemClock.elapsedRealtime();
        final Uri uri = fetchState.getUri();
        // noStore tells OkHttp not to write this response to its own HTTP cache.
        Request request = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noStore().build())
                .url(uri.toString()).get().build();
        final Call call = client.newCall(request);
        // This runs when the producer context is cancelled. The main-thread branch moves call.cancel()
        // onto the executor, while other threads invoke it directly.
        fetchState.getContext().addCallbacks(
                new BaseProducerContextCallbacks() {
                    /**
                     * 当前线程为UI线程时, 通过线程池执行cancel方法;
                     * 否则直接执行cancel方法
                     */
                    @Override
                    public void onCancellationRequested() {
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            call.cancel();
                        } else {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    call.cancel();
                                }
                            });
                        }

                    }
                });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // The URL of the final request, which can differ from uri after redirects; reports
                // carry both.
                final String requestUrl = response.request().url().toString();
                fetchState.responseTime = SystemClock.elapsedRealtime();
                final ResponseBody body = response.body();

                if (!response.isSuccessful()) {
                    // Closed here because the early return skips the finally block below.
                    body.close();
                    notifyResult(call, new IOException("Unexpected HTTP code and message is :" +
                            response.message()), String.valueOf(response.code()), callback, uri.toString(), requestUrl);
                    return;
                }

                try {
                    long contentLength = body.contentLength();
                    // OkHttp reports an unknown length as -1; it is clamped to 0 so the pipeline
                    // and the size report both get a non-negative value.
                    if (contentLength < 0) {
                        contentLength = 0;
                    }
                    // The body is closed in finally as soon as this returns, so the stream must be
                    // read within this call.
                    callback.onResponse(body.byteStream(), (int) contentLength);
                    // Reported only after the pipeline accepted the stream; if onResponse throws,
                    // the catch reports a failure instead.
                    reportFetchTime(fetchState, (int) contentLength, uri.toString(), requestUrl);
                } catch (Exception e) {
                    // An empty error code marks a thrown exception, while HTTP failures above pass
                    // their status code, such as "404".
                    notifyResult(call, e, "", callback, uri.toString(), requestUrl);
                } finally {
                    try {
                        body.close();
                    } catch (Exception e) {
                        FLog.w("WdOkHttpNetworkFetch", "Exception when closing response body", e);
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // There is no response here, so the URL comes from the request.
                String requestUrl = call.request().url().toString();
                notifyResult(call, e, "", callback, uri.toString(), requestUrl);
            }
        });

    }


    /**
     * If call.isCanceled() is true, the pipeline gets onCancellation and a disk-hit report. Otherwise it
     * gets onFailure and a cache event carrying the error code and message.
     */
    private void notifyResult(Call call, Exception e, String errorCode, Callback callback,
                              String uri, String requestUrl) {
        if (call.isCanceled()) {
            callback.onCancellation();
            // Looking up the fetched URI gives the original URL the behaviors recorded, or null
            // for a URI they never recorded.
            UtEventReporter.reportDiskHit(ImageConfig.getInstance().getUrlMap().get(uri), requestUrl);
        } else {
            callback.onFailure(e);
            // The exception message may be null and is passed on unchanged.
            UtEventReporter.reportCacheEvent(ImageConfig.getInstance().getUrlMap().get(uri), requestUrl,
                    errorCode, e.getMessage());
        }
    }

    //log file size and time used when the fetch completes.
    private void reportFetchTime(OkHttpNetworkFetchState fetchState, int contentLength,
                                 String uri, String requestUrl) {
        // Duration runs from submission to completion, so it includes queueing and download;
        // submit at 1000 ms and completion at 1350 ms reports "350".
        fetchState.fetchCompleteTime = SystemClock.elapsedRealtime();
        UtEventReporter.reportEvent(String.valueOf(contentLength),
                String.valueOf(fetchState.fetchCompleteTime - fetchState.submitTime),
                ImageConfig.getInstance().getUrlMap().get(uri), requestUrl, "0");
    }


}
