/*
 * Shows a verification-code dialog fragment with a code input, labels for the phone number, code
 * request, confirm and close, all looked up by name through ReflectResource. The phone number has
 * to be set with setPhoneNum before the view is created. It is handed once to the
 * BindMobileVerifyPresenter, which then drives the widgets through the BindMobileVerifyView
 * accessors. The dialog registers with DialogManager on view creation and unregisters in dismiss.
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
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.presenter.BindMobileVerifyPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.BindMobileVerifyView;

/**
 * 绑定手机验证码界面对话框
 */
@SuppressLint("NewApi")
public class BindMobileVerifyDialog extends DialogFragment implements BindMobileVerifyView {

    private Context mContext;
    private ReflectResource resource;
    private TextView confirmTv;
    private TextView phoneNumTv;
    private EditText codeEt;
    private TextView getCodeTv;
    /**
     * Null unless setPhoneNum was called; it is read only when the presenter is constructed.
     */
    private String phoneNum;
    private BindMobileVerifyPresenter presenter;
    private TextView closeTv;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init first, so the loader exists for the layout lookup below.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_bind_phone_next");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Done before the view is returned, which is before the fragment gives the dialog its
        // content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * Must be called before the fragment's view is created. A number set after initView has run
     * never reaches the presenter, which kept the earlier value, possibly null.
     */
    public void setPhoneNum(String phone) {
        phoneNum = phone;
    }


    private void initView(View v) {
        confirmTv = resource.getWidgetView(v, "id_bind_phone_next_bind_now");
        phoneNumTv = resource.getWidgetView(v, "id_bind_phone_next_phone");
        getCodeTv = resource.getWidgetView(v, "id_bind_phone_next_get_code");
        codeEt = resource.getWidgetView(v, "id_bind_phone_next_code");
        closeTv = resource.getWidgetView(v, "id_bind_phone_next_next_time");

        // Receives phoneNum as it stands now, together with all five widgets already bound.
        presenter = new BindMobileVerifyPresenter(this, mContext, this, phoneNum);
        presenter.initView();
    }


    @Override
    public TextView confirmTv() {
        return confirmTv;
    }

    @Override
    public TextView phoneNumTv() {
        return phoneNumTv;
    }

    @Override
    public EditText codeEt() {
        return codeEt;
    }


    @Override
    public TextView getCodeTv() {
        return getCodeTv;
    }

    /**
     * Removes the DialogManager registration before the framework closes the fragment.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public TextView closeTv() {
        return closeTv;
    }
}
