package com.sy.sdk.view;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Widgets of the GM screen; numET is editable.
 */
public interface GMView {
 EditText numET();
 ListView listView();
 TextView accountTV();
 TextView serverTv();
 TextView propsTv();
 Button button();
 ImageView imageView();
}
