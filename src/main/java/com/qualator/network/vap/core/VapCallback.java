/*
 * Handles the result of an API call and hands it to the subclass's onSuccess2 or onFailure, which
 * always run through TaskExecutor.post. The library calls onSuccess and onError. Errors are sorted
 * by status. Code 2 with sub-code 31 goes to TokenRefresher.enqueueRetry along with this callback.
 * Code 2 with any other sub-code, and codes 21003 and 21004, log the user out and report the error
 * unless shouldRetry returns true. All other codes are reported directly. retryRequest re-runs the
 * request saved on the exception and applies the same rules, except that a second 2/31 is reported
 * as an error instead of being queued again.
 */
package com.qualator.network.vap.core;

import com.jalnelix.vap.android.ApiCallback;
import com.jalnelix.vap.android.PublicContext;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.VapClient;
import com.jalnelix.vap.android.http.HttpRequest;
import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.core.configuration.login.TokenRefresher;
import com.qualator.network.vap.util.TaskExecutor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class VapCallback<T> extends ApiCallback<T> {
    public VapCallback(
            Class<T> responseType) {
        super(responseType);
    }

    @Override
    public final void onSuccess(final VapException vapException, final T t) {
        handleSuccess(vapException, t);
    }

    @Override
    public final void onError(VapException vapException, Status status) {
        // The status is stored on the exception before the failure is sorted, so an exception
        // queued for retry or passed to onFailure carries its status with it.
        vapException.setStatus(status);
        handleFailure(vapException, status);
    }

    /**
     * Defaults to false. When a subclass returns true for a logout case, neither deliverError nor
     * any other callback runs for that failure, so the subclass must finish the call itself.
     */
    public boolean shouldRetry(final VapException vapException, Status status) {
        return false;
    }

    public final void deliverSuccess(final VapException vapException, final T t) {
        // Both deliver methods post to TaskExecutor and do not call the subclass directly, so
        // onSuccess2 and onFailure run wherever TaskExecutor runs its tasks, not on the calling
        // thread.
        TaskExecutor.post(new Runnable() {
            public void run() {
                onSuccess2(vapException, t);
            }
        });
    }

    public final void deliverError(final VapException vapException, final Status status) {
        TaskExecutor.post(new Runnable() {
            public void run() {
                onFailure(vapException, status);
            }
        });
    }

    public final void retryRequest(final VapException vapException, Status status) {
        HttpRequest apiRequest = vapException.getRequest();

        try {
            // 附加上下文参数
            PublicContext publicContext = VapManager.getInstance().getConfiguration().getCommonParams();
            // The common context parameters are fetched again and attached to the saved request
            // before it is sent once more through the shared converter.
            apiRequest = VapClient.attachContext(apiRequest, publicContext.getParams(null));
            VapException retryResponse = VapClient.getConverter().execute(apiRequest);
            retryResponse.setRequest(apiRequest);
            Type type;
            // The body type comes from the concrete subclass's generic superclass. For example, an
            // anonymous new VapCallback<Foo>(Foo.class){} resolves to Foo. If that fails, the
            // first generic interface is used.
            Type genericType = getClass().getGenericSuperclass();
            if (genericType instanceof ParameterizedType) {
                type = ((ParameterizedType)genericType).getActualTypeArguments()[0];
            } else {
                genericType = getClass().getGenericInterfaces()[0];
                type = ((ParameterizedType)genericType).getActualTypeArguments()[0];
            }
            VapClient.handleResponse(retryResponse, new ApiCallback<T>(type) {
                @Override
                public void onSuccess(VapException vapException,
                              T bean) {
                    deliverSuccess(vapException, bean);
                }

                @Override
                public void onError(VapException vapException,
                              Status status) {
                    // Sub-code 31 is not given a branch of its own here, so a repeated 2/31 on the
                    // retry falls through to deliverError and is never queued again.
                    if (status.getCode() == 2 && status.getSubCode() != 31) {
                        TokenRefresher.logout();
                        if (!shouldRetry(vapException, status)) {
                            deliverError(vapException, status);
                        }
                    } else if (status.getCode() == 21003 || status.getCode() == 21004) {
                        TokenRefresher.logout();
                        if (!shouldRetry(vapException, status)) {
                            deliverError(vapException, status);
                        }
                    } else {
                        deliverError(vapException, status);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while rebuilding, running or parsing the retry is reported as an error
            // with code -140000 and the exception's message.
            Status retryStatus = new Status();
            retryStatus.setCode(-140000);
            retryStatus.setMessage(String.format("retry request error %s", e.getMessage()));
            deliverError(vapException, retryStatus);
        }
    }

    public final void handleSuccess(VapException vapException, T t) {
        deliverSuccess(vapException, t);
    }

    private void handleFailure(VapException vapException, Status status) {
        if (status.getCode() == 2) {
            if (status.getSubCode() == 31) {
                // The callback is handed over together with the exception, so TokenRefresher can
                // later call retryRequest on it.
                TokenRefresher.enqueueRetry(vapException, this);
            } else {
                TokenRefresher.logout();
                if (!shouldRetry(vapException, status)) {
                    deliverError(vapException, status);
                }
            }
        } else if (status.getCode() == 21003 || status.getCode() == 21004) {
            TokenRefresher.logout();
            if (!shouldRetry(vapException, status)) {
                deliverError(vapException, status);
            }
        } else {
            deliverError(vapException, status);
        }
    }

    public abstract void onFailure(VapException vapException, Status status);

    public abstract void onSuccess2(VapException vapException, T t);
}
