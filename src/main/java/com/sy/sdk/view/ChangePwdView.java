/*
 * Returns three editable fields for the old, new and repeated password, one text view and one
 * image view.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface ChangePwdView {
    EditText oldPwdEt();
    EditText newPwdEt();
    EditText againNewPwdEt();
    TextView confirmTv();
    ImageView imageView();

}
