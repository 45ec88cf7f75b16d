/*
 * Shows a dialog fragment with a phone-number input, a "next" label and a second label exposed as
 * closeTv, with layout and widgets looked up by name through ReflectResource. On view creation it
 * registers with DialogManager, styles the window, binds the three widgets and builds a
 * BindMobilePresenter. That presenter works through the BindMobileView accessors. dismiss
 * unregisters before closing.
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
import android.widget.TextView;

import com.sy.sdk.presenter.BindMobilePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.BindMobileView;

/**
 * 提示绑定手机对话框
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BindMobileDialog extends DialogFragment implements BindMobileView {
    /**
     * Activity from getActivity() at view creation; it is used for the loader and passed on to the
     * presenter.
     */
    private Context mContext;
    private ReflectResource resource;
    private TextView nextTv;
    private EditText phoneEt;
    private TextView closeTv;
    private BindMobilePresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init(getActivity());
        // Registration happens on each view creation and is undone only in dismiss.
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_bind_phone");
        getDialog().setCanceledOnTouchOutside(false);
        // Clears the alternate input-method flag so the phone field's focus handling follows the
        // window's own focus settings.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        initView(v);
        return v;
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView(View v) {
        nextTv = resource.getWidgetView(v, "id_bind_phone_next");
        phoneEt = resource.getWidgetView(v, "id_bind_phone_phone");
        // The id name ends in next_time, but the view interface exposes this widget as closeTv.
        closeTv = resource.getWidgetView(v, "id_bind_phone_next_time");
        // The presenter comes after the widget lookups, because it reads the widgets back through
        // nextTv, phoneEt and closeTv.
        presenter = new BindMobilePresenter(this, mContext, this);
        presenter.initView();
    }


    @Override
    public TextView nextTv() {
        return nextTv;
    }

    @Override
    public EditText phoneEt() {
        return phoneEt;
    }

    /**
     * Pairs with addDialog in onCreateView.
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
