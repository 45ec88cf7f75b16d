/*
 * Returns two editable fields, typed EditText despite their Tv-ending names, plus one text view
 * and one image view.
 */
package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public interface AuthenticationView {
    EditText nameTv();
    EditText cardIdTv();
    TextView confirmTv();
    ImageView imageView();
}
