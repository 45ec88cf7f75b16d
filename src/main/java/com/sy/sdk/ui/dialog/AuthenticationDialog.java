/*
 * Shows a form dialog with name and card-number inputs, a submit label and a close image. Its
 * layout and widgets are looked up by name through ReflectResource. On view creation it registers
 * with DialogManager, styles the window and binds the widgets. It then builds an
 * AuthenticationPresenter with the widgets and the where value, and the presenter works through
 * the AuthenticationView accessors. setWhere only has an effect before the view is created.
 * dismiss unregisters from DialogManager and then closes.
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

import com.sy.sdk.presenter.AuthenticationPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.AuthenticationView;

/**
 * 实名认证界面
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AuthenticationDialog extends DialogFragment implements AuthenticationView {
    private Context mContext;
    private ReflectResource resource;
    private ImageView imageView;
    private TextView confirmTv;
    private EditText nameTv;
    private EditText cardIdTv;
    private AuthenticationPresenter presenter;
    /**
     * Defaults to 0 and is read once, when the presenter is built in initView.
     */
    private int where = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        init(getActivity());
        // init already registered this dialog, so DialogManager.addDialog runs twice per view
        // creation; how duplicates are handled rests with the manager.
        DialogManager.getInstance().addDialog(this);
        View v = resource.getLayoutView("dialog_real_name_authentication");
        // Touches outside the dialog do not close it; closing goes through the presenter's
        // handling of the view's widgets, or through dismiss.
        getDialog().setCanceledOnTouchOutside(false);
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

    /**
     * Runs once per view creation, so the context and loader are refreshed from the current
     * activity each time.
     */
    private void init(Context context) {
        DialogManager.getInstance().addDialog(this);
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * The value is copied into the presenter only in initView. For example, calling setWhere(2)
     * after the view exists leaves the presenter with the earlier value, 0 by default.
     */
    public void setWhere(int i) {
        where = i;
    }


    private void initView(View v) {
        imageView = resource.getWidgetView(v, "id_real_name_authentication_close");
        confirmTv = resource.getWidgetView(v, "id_real_name_authentication_submit");
        nameTv = resource.getWidgetView(v, "id_real_name_authentication_name");
        cardIdTv = resource.getWidgetView(v, "id_real_name_authentication_cardNum");
        // Built last because it reads the four widget fields through the accessors; where is
        // passed as it stands at this moment.
        presenter = new AuthenticationPresenter(this, this, mContext, where);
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
    public EditText nameTv() {
        return nameTv;
    }


    @Override
    public EditText cardIdTv() {
        return cardIdTv;
    }

    /**
     * Removes the registration from DialogManager before the framework dismisses the fragment.
     */
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
