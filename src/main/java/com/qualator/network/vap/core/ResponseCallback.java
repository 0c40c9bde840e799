/*
 * Adapts VapCallback to two simpler hooks: a failure passes only its status to onStatus, and a
 * success passes only its result to onResult, dropping the VapException.
 */
package com.qualator.network.vap.core;

import com.jalnelix.vap.android.Status;
import com.jalnelix.vap.android.http.VapException;

public abstract class ResponseCallback<T> extends VapCallback<T> {

    public ResponseCallback() {
        super((Class) null);
    }

    @Override
    public final void onFailure(VapException error, Status status) {
        onStatus(status);
    }

    @Override
    public final void onSuccess2(VapException error, T result) {
        onResult(result);
    }

    public abstract void onStatus(Status status);

    public abstract void onResult(T result);
}
