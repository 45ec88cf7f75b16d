/*
 * Sets up the username registration dialog. It registers with DialogManager, inflates its layout
 * by name, styles the window, and looks up six widgets that it exposes through
 * AccountRegisterView. AccountRegistPresenter is built only after every widget is set and reads
 * them through that interface. dismiss unregisters from DialogManager before the base class closes
 * the dialog.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.presenter.AccountRegistPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AccountRegisterView;

/**
 * Username registration form; register button and links to phone registration, back and one-key
 * play, driven by AccountRegistPresenter.
 */
@TargetApi(11)
public class AccountRegisterDialog extends DialogFragment implements AccountRegisterView {

    private Context mContext;
    private ReflectResource resource;
    private EditText accountET, pwdET;
    private Button registerBt;
    private TextView registerStyleTv, backTv, oneKeyPlayTv;
    private AccountRegistPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Paired with removeDialog in dismiss below.
        DialogManager.getInstance().addDialog(this);
        resource = ReflectResource.getInstance(mContext);
        // The layout name must exist in the resolved package; otherwise the lookup throws
        // NotFoundException.
        View view = resource.getLayoutView("dialog_register_account");
        // Without this clear, the dialog window would not let the two text fields bring up the
        // soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        // Touches outside the window leave the form open; the Back key can still cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        accountET = resource.getWidgetView(view, "id_account_register_accountET");
        pwdET = resource.getWidgetView(view, "id_account_register_pwdET");
        // Each name must match an id in the register layout, since lookups go by name instead of R
        // constants.
        registerBt = resource.getWidgetView(view, "id_register_register");
        registerStyleTv = resource.getWidgetView(view, "id_register_phone_register");
        backTv = resource.getWidgetView(view, "id_register_back");
        oneKeyPlayTv = resource.getWidgetView(view, "id_register_one_key_play");
        // Built after every widget is set; the presenter wires them all in initView.
        presenter = new AccountRegistPresenter(mContext, this, this);
        presenter.initView();
    }

    @Override
    public EditText accountET() {
        return accountET;
    }

    @Override
    public EditText pwdET() {
        return pwdET;
    }

    @Override
    public TextView registerStyleTv() {
        return registerStyleTv;
    }

    @Override
    public TextView backTv() {
        return backTv;
    }

    @Override
    public TextView oneKeyPlayTv() {
        return oneKeyPlayTv;
    }

    @Override
    public Button registerBt() {
        return registerBt;
    }

    @Override
    public void dismiss() {
        // Unregistered before the base dismiss, so that DialogManager stops tracking the dialog as
        // it closes.
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
