/*
 * Returns three editable fields only; no buttons or text views are declared here.
 */
package com.sy.sdk.view;

import android.widget.EditText;

public interface FeedbackInputView {
    EditText titleEt();
    EditText questionEt();
    EditText numEt();
}
