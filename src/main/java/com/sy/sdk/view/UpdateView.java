package com.sy.sdk.view;

import android.widget.TextView;

/**
 * Widgets of the update prompt: skip and update.
 */
public interface UpdateView {
    /**
     * Declines the update prompt.
     */
    TextView noUpdateTv();
    TextView updateTv();
}
