/*
 * Returns two editable fields and two text views.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface SubmitPwdView {
    EditText firstPwdEt();
    EditText againPwdEt();
    TextView submitTv();
    TextView backTv();
}
