package com.qualator.network.vap.model;

/**
 * A failed request queued with its callback until the token refresh ends.
 */
public class RetryItem<R, C> {
    private R request;
    private C callback;

    public R getRequest() {
        return request;
    }

    public void setRequest(R request) {
        this.request = request;
    }

    public C getCallback() {
        return callback;
    }

    public void setCallback(C callback) {
        this.callback = callback;
    }
}
