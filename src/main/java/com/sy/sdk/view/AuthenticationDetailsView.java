/*
 * Gives callers two TextView widgets and one ImageView from the implementing class.
 */
package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

public interface AuthenticationDetailsView {
    TextView nameTv();
    TextView numTv();
    ImageView imageView();
}
