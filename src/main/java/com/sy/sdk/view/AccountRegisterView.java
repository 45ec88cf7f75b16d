/*
 * Hands callers the widgets of an implementing screen: two editable fields, three text views and
 * one button.
 */
package com.sy.sdk.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public interface AccountRegisterView {
 EditText accountET();
 EditText pwdET();
 TextView registerStyleTv();
 TextView backTv();
 TextView oneKeyPlayTv();
 Button registerBt();
}
