package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.ListView;

/**
 * Widgets of the prop list: the close image and the list.
 */
public interface PropView {
    /**
     * Tapping this image closes the prop list.
     */
    ImageView imageView();
    ListView listView();
}
