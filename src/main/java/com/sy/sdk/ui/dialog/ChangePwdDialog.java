/*
 * Shows a password-change dialog fragment with old, new and repeated-new password inputs, a
 * confirm label and a close image, all looked up by name through ReflectResource. On view creation
 * it registers with DialogManager, styles the window and binds the five widgets. It then builds a
 * ChangePwdPresenter, which reaches them through the ChangePwdView accessors. dismiss unregisters
 * from DialogManager before closing.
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

import com.sy.sdk.presenter.ChangePwdPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.ChangePwdView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChangePwdDialog extends DialogFragment implements ChangePwdView {
    /**
     * Set from getActivity() on each view creation and used for both the loader and the presenter.
     */
    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private TextView confirmTv;
    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText againNewPwdEt;
    private ChangePwdPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loader has to exist before the layout can be fetched by name.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_change_pwd");
        // Outside touches do not close the dialog, so it closes only through the presenter's
        // handling of its widgets or through dismiss.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Allowed because the fragment attaches the returned view to the dialog only after
        // onCreateView.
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


    private void initView(View v) {
        // Each name must match an id in the dialog_change_pwd layout loaded above.
        imageView = resource.getWidgetView(v, "id_change_pwd_close");
        confirmTv = resource.getWidgetView(v, "id_change_pwd_confirm");
        oldPwdEt = resource.getWidgetView(v, "id_change_pwd_old_pwd");
        newPwdEt = resource.getWidgetView(v, "id_change_pwd_new_pwd");
        againNewPwdEt = resource.getWidgetView(v, "id_change_pwd_new_pwd_again");
        // Created last, because the presenter reads all five widget fields through the accessors.
        presenter = new ChangePwdPresenter(this, this, mContext);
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
    public EditText oldPwdEt() {
        return oldPwdEt;
    }

    @Override
    public EditText newPwdEt() {
        return newPwdEt;
    }

    @Override
    public EditText againNewPwdEt() {
        return againNewPwdEt;
    }

    /**
     * Pairs with addDialog in onCreateView, so a closed dialog no longer stays in the manager's
     * registry.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
