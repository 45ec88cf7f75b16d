/*
 * Returns one editable field and two text views to callers.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

public interface BindMobileView {
    EditText phoneEt();
    TextView nextTv();
    TextView closeTv();
}
