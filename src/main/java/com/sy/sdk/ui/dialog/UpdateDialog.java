/*
 * Shows an update prompt that the user cannot cancel. The caller sets the mandatory flag and the
 * update URL, then shows the fragment. onCreateView builds the dialog, binds the two buttons and
 * hands control to UpdatePresenter, which reaches noUpdateTv and updateTv through the UpdateView
 * interface. The fragment stays registered with DialogManager from view creation until dismiss.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sy.sdk.presenter.UpdatePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.UpdateView;

/**
 * description :推送升级界面
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateDialog extends DialogFragment implements UpdateView, DialogInterface.OnKeyListener {

    /**
     * Both fields are read only when the presenter is built in initView, so calling the setters
     * after the view is created changes nothing.
     */
    private boolean isMandatory = false;
    private String updateUrl;
    private UpdatePresenter presenter;
    private TextView noUpdateTv, updateTv;
    private ReflectResource resource;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_game_update");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().setCanceledOnTouchOutside(false);
        // Must come before DialogFragment attaches the returned view as the dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        // Together with setCanceledOnTouchOutside(false) and onKey consuming every key, this means
        // only an explicit dismiss call closes the dialog.
        getDialog().setCancelable(false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    private void initView(View view) {
    	noUpdateTv = resource.getWidgetView(view, "id_update_no_update");
    	updateTv = resource.getWidgetView(view, "id_update_update");
        presenter = new UpdatePresenter(this, mContext, this, isMandatory, updateUrl);
        presenter.initView();
        getDialog().setOnKeyListener(this);
    }

    @Override
    public TextView noUpdateTv() {
        return noUpdateTv;
    }

    @Override
    public TextView updateTv() {
        return updateTv;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, so no key press reaches the dialog's
        // default handling.
        return true;
    }
}
