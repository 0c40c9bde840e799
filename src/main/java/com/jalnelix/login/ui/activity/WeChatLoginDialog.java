package com.jalnelix.login.ui.activity;

/** The login screen as a dialog (LoginManager's launch mode "1"). */
public class WeChatLoginDialog extends WdLoginActivity {
}
