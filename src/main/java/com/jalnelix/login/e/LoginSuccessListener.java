/*
 * Called with the server's response after a phone login succeeds.
 */
package com.jalnelix.login.e;

import com.jalnelix.login.model.response.LoginResponse;

public interface LoginSuccessListener {
    void onLoginSuccess(LoginResponse response);
}
