/*
 * Shows the recharge dialog fragment. onCreateView registers it with DialogManager, inflates a
 * named layout, and finds the close icon, the list and the empty-state image. It gives these to a
 * RechargePresenter, which reaches them through the RechargeView getters. The window has no title,
 * a rounded gray background, and does not close on an outside touch. dismiss removes the fragment
 * from DialogManager before closing it.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.sy.sdk.presenter.RechargePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.RechargeView;

@TargetApi(11)
public class RechargeDialog extends DialogFragment implements RechargeView {

    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private ImageView emptyImageView;
    private ListView recyclerView;
    private RechargePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Registration happens on every view creation and is undone only in the dismiss override.
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_recharge");
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // This is requested while the view is being built, before the dialog's content is set,
        // since features cannot be added afterwards.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        getDialog().setCanceledOnTouchOutside(false);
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

    private void initView(View view) {
        imageView = resource.getWidgetView(view, "id_recharge_close");
        recyclerView = resource.getWidgetView(view, "id_recharge_recycle");
        emptyImageView = resource.getWidgetView(view, "id_recharge_empty");
        // The presenter is created after all three widgets are found, so its initView sees
        // non-null getters.
        presenter = new RechargePresenter(this, mContext, this);
        presenter.initView();
    }

    @Override
    public ImageView imageView() {
        return imageView;
    }

    @Override
    public ListView recyclerView() {
        return recyclerView;
    }

    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public ImageView emptyImageView() {
        return emptyImageView;
    }
}
