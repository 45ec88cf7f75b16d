/*
 * Returns two text views and the closeImg image view.
 */
package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

public interface PhoneView {
    TextView phoneTv();
    TextView relieveTv();
    ImageView closeImg();
}
