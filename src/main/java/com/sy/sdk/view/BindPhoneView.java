/*
 * Matches BindMobileView, but returns an ImageView where that interface returns the closeTv text
 * view.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface BindPhoneView {
    EditText phoneEt();
    TextView nextTv();
    ImageView imageView();

}
