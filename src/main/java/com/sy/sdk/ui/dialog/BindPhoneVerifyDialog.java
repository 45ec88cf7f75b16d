/*
 * Shows a verification dialog fragment with a code input, labels for the number, code request and
 * confirm, and a close image, all looked up by name through ReflectResource. It carries two
 * caller-supplied values, the phone number and where. Both must be set before the view is created,
 * because initView copies them once into a BindPhoneVerifyPresenter. That presenter then uses the
 * BindPhoneVerifyView accessors. The dialog registers with DialogManager on view creation and
 * unregisters in dismiss.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.presenter.BindPhoneVerifyPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.BindPhoneVerifyView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BindPhoneVerifyDialog extends DialogFragment implements BindPhoneVerifyView {

    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private TextView confirmTv;
    private TextView phoneNumTv;
    private EditText codeEt;
    private TextView getCodeTv;
    private BindPhoneVerifyPresenter presenter;
    /**
     * Null until setPhoneNum is called; only read when the presenter is constructed.
     */
    private String phoneNum;
    /**
     * Defaults to 0 and, like phoneNum, is only read by initView.
     */
    private int where = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init first, because the loader it creates is needed for the layout and drawable lookups.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_setting_bind_phone_verify");
        getDialog().setCanceledOnTouchOutside(false);
        // Clears the alternate input-method flag so the code field's keyboard handling follows the
        // window's own focus settings.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
     * A number set after the view exists is not seen by the presenter, which keeps whatever
     * phoneNum held in initView.
     */
    public void setPhoneNum(String phone) {
        phoneNum = phone;
    }

    /**
     * The same ordering rule applies: for example, setWhere(3) after view creation leaves the
     * presenter with the earlier value, 0 by default.
     */
    public void setWhere(int i) {
        where = i;
    }


    private void initView(View v) {
        confirmTv = resource.getWidgetView(v, "id_setting_bind_phone_verify_confirm");
        phoneNumTv = resource.getWidgetView(v, "id_setting_bind_phone_verify_num");
        getCodeTv = resource.getWidgetView(v, "id_setting_bind_phone_verify_get");
        codeEt = resource.getWidgetView(v, "id_setting_bind_phone_verify_et");
        imageView = resource.getWidgetView(v, "id_setting_bind_phone_verify_close");
        // Receives the five bound widgets together with the current phoneNum and where.
        presenter = new BindPhoneVerifyPresenter(this, mContext, this, phoneNum, where);
        presenter.initView();
    }


    @Override
    public ImageView imageView() {
        return imageView;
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
     * Removes the DialogManager registration before the framework dismisses the fragment.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
