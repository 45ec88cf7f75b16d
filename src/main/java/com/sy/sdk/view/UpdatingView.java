/*
 * Returns two text views and a ProgressBar from the implementing screen.
 */
package com.sy.sdk.view;

import android.widget.ProgressBar;
import android.widget.TextView;

public interface UpdatingView {

    TextView titleTv();
    TextView progressTv();
    ProgressBar progressBar();
}
