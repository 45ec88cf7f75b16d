/*
 * Shows a dialog fragment with a name label, a card-number label and a close image, with layout
 * and widgets looked up by name through ReflectResource. Creating the view registers the fragment
 * with DialogManager, styles the window, binds the three widgets and then builds an
 * AuthenticationDetailsPresenter. That presenter reaches the widgets through the
 * AuthenticationDetailsView accessors. dismiss unregisters from DialogManager before the fragment
 * closes.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sy.sdk.presenter.AuthenticationDetailsPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AuthenticationDetailsView;

/**
 * 已认证信息对话框
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AuthenticationDetailsDialog extends DialogFragment implements AuthenticationDetailsView {
    /**
     * Set from getActivity() on each view creation; the loader and the presenter are both built
     * from it.
     */
    private Context mContext;
    private ReflectResource resource;
    private TextView nameTv;
    private TextView numTv;
    private ImageView imageView;
    private AuthenticationDetailsPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loader has to exist before the layout can be fetched by name, so init comes first.
        init(getActivity());
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_authentication_details");
        getDialog().setCanceledOnTouchOutside(false);
        // Clears the alternate input-method flag so the window's own focus settings decide how it
        // relates to the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Allowed here because the fragment attaches the returned view to the dialog only after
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
        // These names must match ids in the dialog_authentication_details layout that was just
        // loaded.
        nameTv = resource.getWidgetView(v, "id_authentication_details_name");
        numTv = resource.getWidgetView(v, "id_authentication_details_cardNum");
        imageView = resource.getWidgetView(v, "id_authentication_details_close");
        // The fragment is passed twice, once as the fragment and once as the view interface; the
        // widget fields are already set at this point.
        presenter = new AuthenticationDetailsPresenter(this, this, mContext);
        presenter.initView();
    }


    @Override
    public TextView nameTv() {
        return nameTv;
    }

    @Override
    public TextView numTv() {
        return numTv;
    }

    @Override
    public ImageView imageView() {
        return imageView;
    }

    /**
     * Pairs with addDialog in onCreateView, so the manager's registry no longer holds this
     * fragment once it is closed.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
