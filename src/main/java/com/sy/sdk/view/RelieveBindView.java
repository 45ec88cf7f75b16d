package com.sy.sdk.view;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Widgets of the unbind-phone screen: next, "cannot unbind" and the phone number field.
 */
public interface RelieveBindView {
    TextView nextTv();
    /**
     * The button for a phone that cannot be unbound.
     */
    TextView noRelieveTv();
    EditText phoneEt();
}
