/*
 * Returns a support-library ViewPager, an image view and a RadioGroup from the implementing
 * screen.
 */
package com.sy.sdk.view;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioGroup;

public interface PaymentMethodView {
    ViewPager viewPager();
    ImageView closeView();
    RadioGroup radioGroup();
}
