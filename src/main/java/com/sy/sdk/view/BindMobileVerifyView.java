/*
 * Returns one editable field and four text views from the implementing screen.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface BindMobileVerifyView {
    TextView phoneNumTv();
    TextView getCodeTv();
    EditText codeEt();
    TextView confirmTv();
    TextView closeTv();
}
