/*
 * Same widget set as BindMobileVerifyView, except the last accessor returns an ImageView where
 * that interface has closeTv.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface BindPhoneVerifyView {
    TextView phoneNumTv();
    TextView getCodeTv();
    EditText codeEt();
    TextView confirmTv();
    ImageView imageView();

}
