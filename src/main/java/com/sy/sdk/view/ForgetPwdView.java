/*
 * Returns one editable field, phoneEdit, plus two text views.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface ForgetPwdView {
    EditText phoneEdit();
    TextView backTv();
    TextView nextTv();
}
