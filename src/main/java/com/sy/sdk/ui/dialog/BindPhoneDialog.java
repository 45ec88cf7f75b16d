/*
 * Shows a dialog fragment with a phone-number input, a "next" label and a close image, with layout
 * and widgets looked up by name through ReflectResource. On view creation it registers with
 * DialogManager, styles the window, binds the widgets and builds a BindPhonePresenter that also
 * receives the where value. The presenter then works through the BindPhoneView accessors. setWhere
 * must precede view creation, and dismiss unregisters before closing.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.presenter.BindPhonePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.BindPhoneView;

@SuppressLint("NewApi")
public class BindPhoneDialog extends DialogFragment implements BindPhoneView {
    private Context mContext;
    private ReflectResource resource;
    private TextView nextTv;
    private EditText phoneEt;
    private ImageView imageView;
    private BindPhonePresenter presenter;
    /**
     * Defaults to 0; it is read once, when the presenter is built.
     */
    private int where = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init sets up the loader that the layout lookup below depends on.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_setting_bind_phone");
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Allowed here because the fragment gives the dialog its content only after onCreateView
        // returns.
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
     * Takes effect only if called before the view is created. For example, setWhere(1) on a dialog
     * already showing leaves its presenter with 0.
     */
    public void setWhere(int i) {
        where = i;
    }

    private void initView(View v) {
        nextTv = resource.getWidgetView(v, "id_setting_bind_phone_next");
        phoneEt = resource.getWidgetView(v, "id_setting_bind_phone_et");
        imageView = resource.getWidgetView(v, "id_setting_bind_phone_close");
        // Built after all three widget fields are set, since it reads them through the accessors.
        presenter = new BindPhonePresenter(this, mContext, this, where);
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
    public ImageView imageView() {
        return imageView;
    }
}
