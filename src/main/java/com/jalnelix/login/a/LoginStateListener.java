package com.jalnelix.login.a;

import com.jalnelix.login.model.response.LoginResponse;

/** Told when the stored login changes or is cleared. */
public interface LoginStateListener {
    void onLoginStateChanged(LoginResponse response);

    void onLogout();
}
