/*
 * Returns two text views and a LinearLayout container, changeLt, rather than a button.
 */
package com.sy.sdk.view;

import android.widget.LinearLayout;
import android.widget.TextView;

public interface LoggingView {
    TextView accountTv();
    TextView timeTv();
    LinearLayout changeLt();
}
