/*
 * Returns six text views and declares no editable fields.
 */
package com.sy.sdk.view;

import android.widget.TextView;

public interface OnePlayResultView {
    TextView accountTv();
    TextView pwdTv();
    TextView cutTv();
    TextView runTv();
    TextView backTv();
    TextView registerTv();

}
