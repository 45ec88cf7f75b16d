/*
 * Returns two image views and a ListView; recyclerView is typed ListView, not RecyclerView.
 */
package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.ListView;

public interface AnnouncementView {
    ImageView imageView();
    ListView recyclerView();
    ImageView emptyImageView();
}
