/*
 * Hosts phone registration: phone, code and password fields, get-code and register buttons, and
 * text entries for register style, back and one-key play. onCreateView registers the dialog with
 * DialogManager, loads the layout by name and styles the window. initView fills every widget field
 * before a PhoneRegisterPresenter is built around this fragment and given the PhoneRegisterView
 * getters. dismiss unregisters before closing.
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

import com.sy.sdk.presenter.PhoneRegisterPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.PhoneRegisterView;

@TargetApi(11)
public class PhoneRegisterDialog extends DialogFragment implements PhoneRegisterView{

    //声明上下文对象
    private Context mContext;
    //获取资源工具的实例对象
    private
    ReflectResource resource;
    private EditText phoneET, pwdET, codeEt;

    private Button registerBt, getcode;

    private TextView registerStyleTv, backTv,oneKeyPlayTv;

    /**
     * Package-private, unlike the other fields, and set only in initView.
     */
    PhoneRegisterPresenter presenter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        init(mContext);

        // Layout and widget ids are resolved by name at runtime, so they must match the names in
        // the layout resource.
        View view = resource.getLayoutView("dialog_register_phone");

        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));

        // Only outside touches are ignored; back still cancels by default.
        getDialog().setCanceledOnTouchOutside(false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 数据初始化
     */
    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * 控件初始化
     */
    private void initView(View view) {
        phoneET = resource.getWidgetView(view, "id_phone_register_phoneET");
        codeEt = resource.getWidgetView(view, "id_phone_register_codeEt");
        pwdET = resource.getWidgetView(view, "id_phone_register_pwdET");

        // Three ids here use the id_register_ prefix rather than id_phone_register_; each must
        // match the layout exactly.
        registerBt = resource.getWidgetView(view, "id_register_register");
        getcode = resource.getWidgetView(view, "id_phone_register_getcode");

        registerStyleTv = resource.getWidgetView(view, "id_register_phone_register");
        backTv = resource.getWidgetView(view, "id_register_back");
        oneKeyPlayTv = resource.getWidgetView(view, "id_register_one_key_play");
        // Constructed after all eight widgets are found, so none of the getters it receives return
        // null.
        presenter = new PhoneRegisterPresenter(mContext,this,this);
        presenter.initView();

    }

    @Override
    public EditText phoneET() {
        return phoneET;
    }

    @Override
    public EditText pwdET() {
        return pwdET;
    }

    @Override
    public EditText codeEt() {
        return codeEt;
    }

    @Override
    public Button registerBt() {
        return registerBt;
    }

    @Override
    public Button getcode() {
        return getcode;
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

    /**
     * Unregisters before closing, pairing the addDialog in onCreateView.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
