/*
 * Turns an interface of @Api methods into a dynamic proxy. Each call takes the first argument as
 * the request and the second as the callback, queues the work on TaskExecutor and returns null at
 * once, so results arrive only through the callback. On the worker, call notifies the ApiRegistry
 * listener, fetches the context map and runs VapClient.request.
 */
package com.jalnelix.vap.android;

import com.jalnelix.vap.android.http.VapException;
import com.qualator.network.vap.util.TaskExecutor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Implements a service interface: each @Api method (request, callback) becomes one
 * VapClient.request run on a worker thread, since request blocks until the response is handled.
 */
public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> cls, final PublicContext publicContext) {
        final AppId appId = cls.getAnnotation(AppId.class);
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString run on the handler object and start no request.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                final Api api = method.getAnnotation(Api.class);
                // A method without @Api fails on the caller's thread, before anything is queued.
                if (api == null) {
                    throw new UnsupportedOperationException(method.getName() + " has no @Api");
                }
                final Object request = args != null && args.length > 0 ? args[0] : null;
                final ApiCallback<?> callback = args != null && args.length > 1 ? (ApiCallback<?>) args[1] : null;
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        call(appId, api, request, publicContext, callback);
                    }
                });
                return null;
            }
        });
    }

    private static <R> void call(AppId appId, Api api, Object request, PublicContext publicContext, ApiCallback<R> callback) {
        ApiListener listener = ApiRegistry.getInstance().getListener();
        try {
            if (listener != null) listener.onApiRequest(appId, api);
            Map<String, Object> attachment = publicContext.getParams(api);
            VapClient.request(appId, api, request, attachment, callback);
        } catch (RuntimeException e) {
            if (callback != null) {
                VapException response = new VapException();
                callback.onError(response, new Status(-110003, String.format("other unknown error %s", e.getMessage()), null));
            }
        } finally {
            // Runs whether or not the request failed, so onApiResponse follows each attempt.
            if (listener != null) listener.onApiResponse(appId, api);
        }
    }
}
