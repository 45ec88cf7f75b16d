/*
 * Lets the user pick a payment method from a radio group paired with a view pager, in a dialog
 * fragment that outside touches cannot close. setPayParams and setPayMode must be called before
 * the view is created, since initView passes both, with the saved state, to a
 * PaymentMethodPresenter. The presenter is given the widgets through the PaymentMethodView
 * getters. In landscape, onStart sizes the window from the screen height.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.presenter.PaymentMethodPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.view.PaymentMethodView;

@SuppressLint("NewApi")
public class PaymentMethodDialog extends DialogFragment implements PaymentMethodView {

    //声明上下文对象
    private Context mContext;
    //获取资源工具的实例对象
    private ReflectResource resource;

    private PaymentMethodPresenter presenter;

    /**
     * 支付方式单选组、滑动页、关闭按钮
     */
    private RadioGroup radioGroup;
    private ViewPager viewPager;
    private ImageView closeView;

    private PayParams payParams;

    /**
     * Defaults to 1 when setPayMode is not called; payParams has no default and stays null.
     */
    private int payMode = 1;

    public void setPayParams(PayParams payParams){
        this.payParams = payParams;
    }

    public void setPayMode(int payMode){
        this.payMode = payMode;
    }


    //距离边距10dp、状态栏高度、屏幕高度
    private int dp10, statusBarHeight, screenHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        // Measured here because onStart uses them to size the landscape window.
        dp10 = ScreenUtl.getInstance(mContext).dip2px(10);
        statusBarHeight = ScreenUtl.getInstance(mContext).getStatusBarHeight();
        screenHeight = ScreenUtl.getInstance(mContext).getScreenHeight();
        DialogManager.getInstance().addDialog(this);
        //获取资源工具
        resource = ReflectResource.getInstance(mContext);
        //加载布局文件
        View view = resource.getLayoutView("dialog_payment_method");

        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));

        getDialog().setCanceledOnTouchOutside(false);

        //初始化控件
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        // Example: a 720-pixel-high landscape screen with a 50-pixel status bar and dp10 of 20
        // gives hi = 720 - 50 - 40 = 630 and wi = 630 / 9 * 10 = 700.
        if(!ScreenUtl.isScreenOrientationPortrait(mContext)){
            int hi = screenHeight - statusBarHeight - dp10 * 2;
            int wi = hi / 9 * 10;
            getDialog().getWindow().setLayout(wi, hi);
        }
        super.onStart();
    }

    /**
     * 初始化控件
     */
    private void initView(View view, Bundle saveBundle) {
        radioGroup = resource.getWidgetView(view, "id_payment_method_radiogroup");
        // This option view appears only when BTSDKConstants.isShowPlatform() returns true.
        View v = resource.getWidgetView(view, "id_payment_method_lucky_coin");
        v.setVisibility(BTSDKConstants.isShowPlatform() ? View.VISIBLE : View.GONE);
        viewPager = resource.getWidgetView(view, "id_payment_method_viewpager");
        closeView = resource.getWidgetView(view, "id_payment_method_close");
        // Gets the fragment twice, as owner and as PaymentMethodView, the saved bundle (null on
        // first creation) and the pay values set before showing.
        presenter = new PaymentMethodPresenter(this, mContext, this, saveBundle, payParams, payMode);
        presenter.initView();
    }


    @Override
    public RadioGroup radioGroup() {
        return radioGroup;
    }

    @Override
    public ViewPager viewPager() {
        return viewPager;
    }

    @Override
    public ImageView closeView() {
        return closeView;
    }

    /**
     * Unregisters before closing, pairing the addDialog in onCreateView.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
