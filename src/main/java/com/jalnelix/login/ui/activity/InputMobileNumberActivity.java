package com.jalnelix.login.ui.activity;

/** The login screen opened to set a password anew (extras jump_type 2, force_to_reset). */
public class InputMobileNumberActivity extends WdLoginActivity {
}
