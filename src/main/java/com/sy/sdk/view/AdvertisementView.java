package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Widgets of the ad screen: the ad image (opens the ad link) and the text that skips it.
 */
public interface AdvertisementView {
    /**
     * Tapping this image opens the ad link.
     */
    ImageView imageView();
    TextView textView();
}
