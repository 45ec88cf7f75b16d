/*
 * Runs the settings dialog. Each row opens another SDK dialog in place of this one, the auto-login
 * switch writes straight to preferences, and a label shows the app's version name. initView must
 * be called once after construction to attach the handlers. Which dialog a row opens depends on
 * stored state, such as whether a phone number or ID number is saved. The switch-account row is
 * only wired when a switch callback has been registered. Both the back arrow and the back key
 * return to the user center.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.sy.sdk.ui.dialog.SettingDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.utls.ApkUtl;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.view.SettingView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * @description:设置页面
 */
@SuppressLint("NewApi")
public class SettingPresenter implements DialogInterface.OnKeyListener{

    private SettingView settingView;
    private Context mContext;
    private SettingDialog dialog;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;

    public SettingPresenter(SettingView sView, SettingDialog dialog,  Context context) {
        this.dialog = dialog;
        mContext = context;
        settingView = sView;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
    }

    public void initView(){
        // 绑定手机
        RxView.clicks(bindPhone()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid){
                // A non-empty stored phone opens the phone dialog; an empty or missing one opens
                // the bind-phone dialog, passing 1 as given.
                boolean isEmpty = TextUtils.isEmpty(sharedPreferencesUtl.getPhone());
                if(!isEmpty){
                    DialogUtl.showPhoneDialog(mContext);
                }else{
                    DialogUtl.showBindPhoneDialog(mContext, 1);
                }
                // throttleFirst drops extra taps within 100 ms of the first. Because dismiss
                // clears the dialog field, a second handler run cannot dismiss twice.
                dismiss();
            }
        });
        // 修改密码
        RxView.clicks(changePwd()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid){
                DialogUtl.showChangePwdDialog(mContext);
                dismiss();
            }
        });
        // 实名认证
        RxView.clicks(authentication()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid){
                // Same pattern as the phone row: a stored ID number opens the authentication
                // details dialog, and an empty one opens the authentication dialog with 1.
                boolean isEmpty = TextUtils.isEmpty(sharedPreferencesUtl.getIDno());
                if (!isEmpty) {
                    DialogUtl.showAuthenticationDetailsDialog(mContext);
                } else {
                    DialogUtl.showAuthenticationDialog(mContext, 1);
                }
                dismiss();
            }
        });
        // 返回
        RxView.clicks(imageView()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid){
                DialogUtl.showUserCenterDialog(mContext);
                dismiss();
            }
        });
        dialog.getDialog().setOnKeyListener(this);
        // 自动登录
        autoLoginSwitch().setChecked(sharedPreferencesUtl.getAutoLogin());
        // checkedChanges emits the switch's current state as soon as it is subscribed. Setting the
        // switch from preferences first means that first emission only writes the same value back,
        // and later toggles are saved as they happen.
        RxCompoundButton.checkedChanges(autoLoginSwitch()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean){
                sharedPreferencesUtl.setAutoLogin(aBoolean);
            }
        });
        // 显示版本
        versionTv().setText("v" + ApkUtl.getInstance(mContext).getVersionName());
        // 切换账号
        if (null != CallbackManager.getOnSwitchCallback()) {
            // Without a registered switch callback, this row is neither made visible nor given a
            // click handler, so its visibility stays whatever the layout gives it.
            switchAccount().setVisibility(View.VISIBLE);
            RxView.clicks(switchAccount()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
                @Override
                public void call(Void aVoid){
                    DialogUtl.showLoginDialog(mContext, "Setting");
                    dismiss();
                }
            });
        }
    }
    private ImageView imageView(){
        return settingView.imageView();
    }
    private Switch autoLoginSwitch(){
        return settingView.autoLoginSwitch();
    }
    private RelativeLayout bindPhone(){
        return settingView.bindPhone();
    }
    private RelativeLayout changePwd(){
        return settingView.changePwd();
    }
    private RelativeLayout authentication(){
        return settingView.authentication();
    }
    private RelativeLayout switchAccount(){
        return settingView.switchAccount();
    }
    private TextView versionTv(){
        return settingView.versionTv();
    }

    private void dismiss(){
        // dialog is cleared after the first dismiss, so a later call from another handler or the
        // back key does nothing.
        if(null != dialog && !dialog.isHidden()){
            dialog.dismiss();
            dialog = null;
        }
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
        // Only the first ACTION_UP of the back key acts; returning false leaves the key event
        // unconsumed.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP){
            DialogUtl.showUserCenterDialog(mContext);
            dismiss();
        }
        return false;
    }

}
