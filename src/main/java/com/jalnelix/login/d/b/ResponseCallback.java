package com.jalnelix.login.d.b;

import com.jalnelix.vap.android.Status;

/** The result of a login-module server call, on the main thread. */
public interface ResponseCallback {
    void onSuccess(Object response);

    void onFailure(Status status);
}
