/*
 * Supplies four text views plus the closeView image view, each returned by the implementing class.
 */
package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

public interface AnnouncementDetailsView {
    TextView titleTv();
    TextView timeTv();
    TextView introTv();
    TextView contentTv();
    ImageView closeView();
}
