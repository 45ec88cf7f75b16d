/*
 * Returns one editable field and four text views, among them the phoneTextView accessor.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface ForgetPwdNextView {
    EditText codeEt();
    TextView backTv();
    TextView findNowTv();
    TextView getCodeTv();
    TextView phoneTextView();

}
