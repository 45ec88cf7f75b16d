/*
 * Returns the login screen's two editable fields, four text views, one button and a CheckBox, and
 * through dialog() also the LoginDialog that holds them.
 */
package com.sy.sdk.view;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.ui.dialog.LoginDialog;

public interface LoginView {
    EditText accountET();
    EditText pwdET();
    TextView registerBT();
    TextView oneKPBT();
    Button loginBT();
    TextView forgetPBT();
    TextView phoneLogin();
    CheckBox autoLoginCB();
    LoginDialog dialog();
}
