/*
 * Shows download progress for an update in a dialog the user cannot close. The caller sets the
 * update URL and the mandatory flag before showing it. onCreateView builds the dialog and binds
 * the title, the percentage text and the progress bar, then creates an UpdatingPresenter that
 * drives those widgets through the UpdatingView getters. The fragment registers with DialogManager
 * when its view is created and unregisters in dismiss.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sy.sdk.presenter.UpdatingPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.UpdatingView;

/**
 * description :更新进度条界面
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdatingDialog extends DialogFragment implements UpdatingView, DialogInterface.OnKeyListener {

    /**
     * This flag has no initial value, so it stays false, and updateUrl stays null, unless the
     * setters run before the view is created; initView reads both only once.
     */
    private boolean isMandatory;
    private String updateUrl;
    private Context mContext;
    private ReflectResource resource;
    private TextView titleTv, progressTv;
    private ProgressBar progressBar;
    private UpdatingPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_game_updateing");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        getDialog().setCanceledOnTouchOutside(false);
        // DialogFragment's own setter also updates the dialog it already created, so neither the
        // back key nor a touch outside can cancel it.
        setCancelable(false);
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

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    private void initView(View view) {
        titleTv = resource.getWidgetView(view, "id_updateing_title");
        progressTv = resource.getWidgetView(view, "id_updateing_progress");
        progressBar = resource.getWidgetView(view, "id_updateing_progressBar");
        // The argument order differs from UpdatePresenter: the URL comes before the mandatory
        // flag.
        presenter = new UpdatingPresenter(this, mContext, this, updateUrl, isMandatory);
        presenter.initView();
        getDialog().setOnKeyListener(this);
    }

    @Override
    public TextView titleTv() {
        return titleTv;
    }

    @Override
    public TextView progressTv() {
        return progressTv;
    }

    @Override
    public ProgressBar progressBar() {
        return progressBar;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes every key event, so the user can neither cancel nor leave the progress dialog
        // from the keyboard.
        return true;
    }

}
