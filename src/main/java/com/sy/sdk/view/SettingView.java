package com.sy.sdk.view;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings screen; the auto-login setting is a Switch, and each setting row is a RelativeLayout.
 */
public interface SettingView {
    Switch autoLoginSwitch();
    RelativeLayout bindPhone();
    RelativeLayout changePwd();
    RelativeLayout authentication();
    RelativeLayout switchAccount();
    TextView bindPhoneTv();
    TextView versionTv();
    ImageView imageView();

}
