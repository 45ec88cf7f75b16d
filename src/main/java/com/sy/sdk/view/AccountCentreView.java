package com.sy.sdk.view;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

/**
 * Widgets of the user centre: the tab bar and the pager holding the pages.
 */
public interface AccountCentreView {
    /**
     * The tab group whose buttons switch the pager's pages.
     */
    RadioGroup radioGroup();
    ViewPager viewPager();
}
