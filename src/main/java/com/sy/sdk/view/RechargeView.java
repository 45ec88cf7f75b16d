/*
 * Like AnnouncementView, returns two image views and a ListView named recyclerView.
 */
package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.ListView;

public interface RechargeView {
    ImageView imageView();
    ImageView emptyImageView();
    ListView recyclerView();
}
