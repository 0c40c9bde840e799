/*
 * Checks the phone field, sends phone and code to RemoteLoginService, and on the server's answer
 * either completes the sign-in or shows the server's message. The LoginUtils flag is raised in
 * onCreate and lowered in onDestroy, so it covers the screen's whole life.
 */
package com.jalnelix.login.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelix.login.LoginManager;
import com.jalnelix.login.R;
import com.jalnelix.login.b.LoginTheme;
import com.jalnelix.login.constant.LoginActions;
import com.jalnelix.login.d.a.RemoteLoginService;
import com.jalnelix.login.d.b.ResponseCallback;
import com.jalnelix.login.e.LoginSuccessListener;
import com.jalnelix.login.f.LoginUtils;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.vap.android.Status;

/**
 * Sign-in with a phone number and a code or password. On success the response goes to
 * LoginManager's success listeners (the first one stores it), LOGIN_ACTION is broadcast with code
 * 1 and this screen's extras ("param" among them), and the screen finishes with RESULT_OK.
 */
public class WdLoginActivity extends Activity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginUtils.setLoggingIn(true);
        setContentView(R.layout.wdl_login);
        phoneEdit = (EditText) findViewById(R.id.wdl_phone);
        codeEdit = (EditText) findViewById(R.id.wdl_code);
        Button login = (Button) findViewById(R.id.wdl_login);
        // A theme id of 0 means no id was put for this key, so the button keeps the layout's
        // background.
        if (LoginTheme.get("login_background") != 0) {
            login.setBackgroundResource(LoginTheme.get("login_background"));
        }
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the phone is trimmed and checked for emptiness; the code goes to the server as
        // typed, even when it is empty.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.wdl_phone_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RemoteLoginService.getInstance().getService().login(phone, codeEdit.getText().toString(), new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // Every listener runs before the broadcast, so receivers of code 1 hear of the
                // sign-in only after all listeners have seen the response.
                for (LoginSuccessListener listener : LoginManager.getInstance().loginSuccessListeners) {
                    listener.onLoginSuccess((LoginResponse) response);
                }
                // putExtras copies this screen's intent extras, such as param, and code is put
                // after them, so it replaces any code already in those extras.
                sendBroadcast(new Intent(LoginActions.LOGIN_ACTION).putExtras(getIntent()).putExtra("code", 1));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Status status) {
                // The screen stays open after a failure, so the user can try again.
                Toast.makeText(WdLoginActivity.this, status.getDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleared on every destroy, whether or not the sign-in succeeded.
        LoginUtils.setLoggingIn(false);
        super.onDestroy();
    }
}
