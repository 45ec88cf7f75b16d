/*
 * Shows the account settings dialog fragment. It has a close icon, an auto-login switch, and rows
 * for binding a phone, changing the password, real-name authentication and switching account, plus
 * a phone label and a version label. The fragment only finds these widgets; SettingPresenter
 * receives it as both view and dialog and reads them through the SettingView getters. It registers
 * with DialogManager while its view is built and unregisters in dismiss.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.sy.sdk.presenter.SettingPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.SettingView;

@SuppressLint("NewApi")
public class SettingDialog extends DialogFragment implements SettingView {

    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private Switch autoLoginSwitch;
    private RelativeLayout bindPhone;
    private RelativeLayout changePwd;
    private RelativeLayout authentication;
    private RelativeLayout switchAccount;
    private TextView bindPhoneTv;
    private TextView versionTv;
    private SettingPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Registration happens before the layout is inflated, so the dialog counts as open while
        // the presenter sets up; the matching removal is in dismiss.
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_setting");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // This is done during onCreateView because a window feature has to be requested before the
        // dialog's content view is installed.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        // Outside touches are ignored, but the back key can still cancel the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    private void initView(View view) {
        imageView = resource.getWidgetView(view, "id_setting_close");
        autoLoginSwitch = resource.getWidgetView(view, "id_setting_switch");
        bindPhone = resource.getWidgetView(view, "id_setting_bind_phone");
        changePwd = resource.getWidgetView(view, "id_setting_change_pwd");
        authentication = resource.getWidgetView(view, "id_setting_real_name_authentication");
        bindPhoneTv = resource.getWidgetView(view, "id_setting_bind_phoneTv");
        versionTv = resource.getWidgetView(view, "id_setting_version");
        switchAccount = resource.getWidgetView(view, "id_setting_switch_account");
        // The argument order here is view, dialog, context, unlike the other presenters in this
        // package. All eight widget fields are set above, so no getter returns null to it.
        presenter = new SettingPresenter(this, this, mContext);
        presenter.initView();
    }

    @Override
    public ImageView imageView() {
        return imageView;
    }

    @Override
    public Switch autoLoginSwitch() {
        return autoLoginSwitch;
    }

    @Override
    public RelativeLayout bindPhone() {
        return bindPhone;
    }

    @Override
    public RelativeLayout changePwd() {
        return changePwd;
    }

    @Override
    public RelativeLayout authentication() {
        return authentication;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public TextView bindPhoneTv() {
        return bindPhoneTv;
    }

    @Override
    public RelativeLayout switchAccount() {
        return switchAccount;
    }

    @Override
    public TextView versionTv() {
        return versionTv;
    }
}
