package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Exposes the account panel's widgets so callers can bind them without knowing the layout.
 */
public interface AccountFragmentView {
    ImageView imageView();//账号关闭
    TextView iDTextView(); //ID
    TextView recharge();//充值
    TextView announcement();//公告
    TextView feedback();//客服反馈
    TextView platformCoin();//平台币
}
