/*
 * Shows the bound phone with an unbind entry and a close button, in a dialog fragment that outside
 * touches cannot close. onCreateView registers with DialogManager, loads the layout by name and
 * styles the window. initView then looks up the three widgets before a PhonePresenter is built
 * around them, given through the PhoneView getters. dismiss unregisters before closing.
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
import android.widget.TextView;

import com.sy.sdk.presenter.PhonePresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.PhoneView;

@TargetApi(11)
public class PhoneDialog extends DialogFragment implements PhoneView {

    //声明上下文对象
    private Context mContext;

    //获取资源工具的实例对象
    private ReflectResource resource;
    private PhonePresenter presenter;

    /**
     * 绑定的手机、解除绑定、关闭按钮控件
     */
    private TextView phoneTv, relieveTv;
    private ImageView closeImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        mContext = getActivity();
        // Registered before the layout loads; dismiss removes it.
        DialogManager.getInstance().addDialog(this);
        init(mContext);
        View view = resource.getLayoutView("dialog_phone");

        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));

        // Back still cancels, since setCancelable is left at its default.
        getDialog().setCanceledOnTouchOutside(false);

        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 数据初始化
     */
    private void init(Context context) {

        mContext = context;
        resource = ReflectResource.getInstance(mContext);

    }

    /**
     * 控件初始化
     */
    private void initView(View view) {

        //初始化GUI上的控件
        phoneTv = resource.getWidgetView(view, "id_phone_phone");
        relieveTv = resource.getWidgetView(view, "id_phone_relieve");
        closeImg = resource.getWidgetView(view, "id_phone_close");
        // Created last so the getters it receives already return the looked-up widgets.
        presenter = new PhonePresenter(this, mContext, this);
        presenter.initView();
    }

    @Override
    public TextView phoneTv() {
        return phoneTv;
    }

    @Override
    public TextView relieveTv() {
        return relieveTv;
    }

    @Override
    public ImageView closeImg() {
        return closeImg;
    }

    /**
     * Pairs with the addDialog call in onCreateView.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
