/*
 * Returns three editable fields, three text views and two buttons; registerStyleTv, backTv,
 * oneKeyPlayTv and registerBt match AccountRegisterView.
 */
package com.sy.sdk.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public interface PhoneRegisterView {
    EditText phoneET();
    EditText pwdET();
    EditText codeEt();
    TextView registerStyleTv();
    TextView backTv();
    TextView oneKeyPlayTv();
    Button getcode();
    Button registerBt();
}
