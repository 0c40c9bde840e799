/*
 * Refreshes the access token after requests fail, then replays those requests. enqueueRetry queues
 * a failed request with its callback and calls refreshToken, which lets one refresh run at a time
 * and none within 2000 ms of the last finished attempt. The login.getTokenRefresh call itself runs
 * on a TaskExecutor thread. On success the token is stored and drainRetries replays the queue; on
 * error handleLoginFailure settles the queue. In either case the registered listener's
 * onAuthChanged gets the outcome, which for LoginBlocker releases waiting threads.
 */
package com.qualator.network.vap.core.configuration.login;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.vap.android.Api;
import com.jalnelix.vap.android.ApiCallback;
import com.jalnelix.vap.android.ApiListener;
import com.jalnelix.vap.android.ApiRegistry;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.VapClient;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapManager;
import com.qualator.network.vap.model.RetryItem;
import com.qualator.network.vap.util.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 重要：实现自动刷新token逻辑
 */
public class TokenRefresher {

    /**
     * Shared by every static method here: items enter through enqueueRetry and leave through
     * drainRetries or handleLoginFailure. A refresh starts only while it holds something.
     */
    private static final ConcurrentLinkedQueue<RetryItem<VapException, VapCallback<?>>> retryQueue = new ConcurrentLinkedQueue<>();
    /**
     * Single-flight gate for refreshToken; the early returns and the end of the worker reset it to
     * false.
     */
    private static final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * -1 means no attempt yet, so the first isRefreshNeeded check passes. It is stamped when the
     * worker finishes, not when it starts.
     */
    private static long lastRefreshMillis = -1L;

    public static void enqueueRetry(final VapException request, final VapCallback callback) {
        Log.e("LoginTAG", "addNeedRetry");
        RetryItem<VapException, VapCallback<?>> retryItem = new RetryItem<>();
        retryItem.setRequest(request);
        retryItem.setCallback(callback);
        retryQueue.offer(retryItem);
        // Every enqueue tries to start a refresh; while one is running, later failures only add to
        // the queue and are handled by that refresh's outcome.
        refreshToken();
    }

    public static void logout() {
        Log.e("LoginTAG", "logout");
        try {
            VapManager.getInstance().getConfiguration().getLoginProvider().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drainRetries() {
        try {
            if (retryQueue.size() == 0) {
                return;
            }
            // Replays off the calling thread and polls until the queue is empty, so items added
            // while it runs are retried too. Each item goes to its own callback's retryRequest
            // with the status stored on its exception.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        RetryItem<VapException, VapCallback<?>> retryItem = retryQueue.poll();
                        if (retryItem == null) {
                            break;
                        }
                        retryItem.getCallback().retryRequest(retryItem.getRequest(), retryItem.getRequest().getStatus());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleLoginFailure(VapException request, Status status) {
        try {
            if (retryQueue.size() == 0) {
                return;
            }
            // Status 21003 or 21004, or code 2 with any sub-code except 31, takes the logout
            // branch. Code 2 with sub-code 31, or any other code, goes to the else branch, which
            // delivers the error to every queued callback and empties the queue.
            if (status.getCode() == 21003 || status.getCode() == 21004 || (status.getCode() == 2 && status.getSubCode() != 31)) {
                logout();
                RetryItem<VapException, VapCallback<?>> retryItem;
                // 依次重试，遇到第一个不再重试的请求时回调失败并结束
                do {
                    retryItem = retryQueue.poll();
                    if (retryItem == null) {
                        retryQueue.clear();
                        return;
                    }
                } while (retryItem.getCallback().shouldRetry(retryItem.getRequest(), retryItem.getRequest().getStatus()));
                retryItem.getCallback().deliverError(retryItem.getRequest(), retryItem.getRequest().getStatus());
            } else {
                while (true) {
                    RetryItem<VapException, VapCallback<?>> retryItem = retryQueue.poll();
                    if (retryItem == null) {
                        break;
                    }
                    retryItem.getCallback().deliverError(retryItem.getRequest(), retryItem.getRequest().getStatus());
                }
                retryQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static Api findApi(String scope, String name, String version) {
        if (TextUtils.isEmpty(scope) ||
                TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("scope or name or version == null");
        }
        return ApiRegistry.getInstance().obtainApi(scope, name, version, false);
    }

    public synchronized static boolean isRefreshNeeded() {
        long curRequestTime = System.currentTimeMillis();
        // Compares against the end of the previous attempt. With lastRefreshMillis at 10000, a
        // call at 11500 gives 1500 < 2000 and is refused; a call at 12000 passes.
        if (curRequestTime - lastRefreshMillis < 2000L) {
            Log.e("LoginTAG", "needRefresh false,last refresh time millis:" + (curRequestTime - lastRefreshMillis));
            return false;
        }
        Log.e("LoginTAG", "needRefresh true");
        return true;
    }

    public static boolean isRefreshing() {
        return refreshing.get();
    }

    public static void refreshToken() {
        // getAndSet returns the old value, so only the caller that flips it from false to true
        // goes on. The others return at once, with their items already queued.
        if (refreshing.getAndSet(true)) {
            return;
        }
        // No queued work means no refresh. The flag is dropped so that a later enqueue can start
        // one.
        if (retryQueue.size() == 0) {
            refreshing.set(false);
            return;
        }
        if (!isRefreshNeeded()) {
            refreshing.set(false);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Read after VapClient.request returns; it stays false if that call throws or if
                // neither callback has set it by then.
                final AtomicBoolean success = new AtomicBoolean();
                try {
                    Api refreshTokenApi = findApi("commonserver", "login.getTokenRefresh", "1.0");
                    RefreshTokenRequest request = new RefreshTokenRequest();
                    Map<String, Object> params = VapManager.getInstance().getConfiguration().getCommonParams().getParams(refreshTokenApi);
                    // The refresh request carries the same common parameters any call to this Api
                    // would get, plus refreshToken taken from VapManager.
                    params.put("refreshToken", VapManager.getInstance().getRefreshToken());
                    VapClient.request(null, refreshTokenApi, request, params, new ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(VapException response, JSONObject result) {
                            saveToken(response, result);
                        }

                        public void saveToken(VapException response, JSONObject result) {
                            Log.e("LoginTAG", "setAccessToken");
                            VapManager.getInstance().setAccessToken(result);
                            Log.e("LoginTAG", "from onSuccess callback retry");
                            drainRetries();
                            success.set(true);
                        }

                        @Override
                        public void onError(VapException request, Status status) {
                            Log.e("LoginTAG", "from onFailed callback jump to login:" + status);
                            handleLoginFailure(request, status);
                            success.set(false);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The stamp and the flag reset run even after an exception, so a failed attempt
                // still holds off the next one for 2000 ms and never leaves refreshing stuck at
                // true.
                lastRefreshMillis = System.currentTimeMillis();
                refreshing.set(false);
                ApiListener apiListener = ApiRegistry.getInstance().getListener();
                if (apiListener != null) {
                    try {
                        apiListener.onAuthChanged(success.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
