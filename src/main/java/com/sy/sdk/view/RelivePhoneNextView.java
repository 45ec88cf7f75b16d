/*
 * Returns one editable field and four text views from the implementing screen.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface RelivePhoneNextView {
    TextView phoneTv();
    EditText codeEt();
    TextView getCodeTv();
    TextView nextTv();
    TextView noRelieveTv();
}
