/*
 * Shows account and time text and a change area in a dialog the user cannot leave. Outside touches
 * and cancel are blocked and every key is consumed, so it closes only when code dismisses it.
 * LoggingPresenter drives the views through the LoggingView getters. onCreateView reads the tag
 * given to show(), registers with DialogManager, styles the window and then runs initView.
 * initView builds the presenter with that tag, the account and the password.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sy.sdk.presenter.LoggingPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.LoggingView;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class LoggingDialog extends DialogFragment implements LoggingView, DialogInterface.OnKeyListener {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 应用资源访问工具类
     */
    private ReflectResource resource;
    /**
     * 当前弹窗界面的presenter
     */
    private LoggingPresenter presenter;
    /**
     * 应用标签
     */
    private String tag;
    /**
     * 界面上显示的控件
     */
    private TextView accountTv;
    private TextView timeTv;
    private LinearLayout changeLt;
    /**
     * 账号
     */
    private String account;
    /**
     * 密码
     */
    private String password;

    /**
     * A no-argument constructor is needed for framework re-creation.
     */
    public LoggingDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取上下文和资源管理类的实例
        init(getActivity());
        // 获取应用标签
        tag = getTag();
        // 将能取消的弹窗实例加入队列
        DialogManager.getInstance().addDialog(this);
        // 获取当前弹窗的视图
        View view = resource.getLayoutView("dialog_logging");
        // 设置点击空白不能取消
        getDialog().setCanceledOnTouchOutside(false);
        // 设置后退键不能取消
        getDialog().setCancelable(false);
        // 允许弹窗内的输入框弹出软键盘
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 去掉标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置圆角背景
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));
        // 初始化弹窗界面灯控件的监听
        initView(view);
        return view;
    }

    /**
     * Account and password must be set before onCreateView, because initView passes their current
     * values into the presenter's constructor.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 初始化上下文对象和资源管理类的对象
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * 初始化弹窗界面控件的监听
     *
     * @param v
     */
    private void initView(View v) {
        timeTv = resource.getWidgetView(v, "id_logging_time");
        accountTv = resource.getWidgetView(v, "id_logging_account");
        changeLt = resource.getWidgetView(v, "id_logging_change");
        // Installs onKey below, which consumes every key event, including the back key already
        // made non-cancelling by setCancelable(false).
        getDialog().setOnKeyListener(this);
        // Built after the three views are looked up and after tag was read in onCreateView, so the
        // presenter receives the looked-up views and the show() tag.
        presenter = new LoggingPresenter(this, this, mContext, tag, account, password);
        // 初始化弹窗界面灯控件的监听
        presenter.initView();
    }

    @Override
    public TextView accountTv() {
        return accountTv;
    }

    @Override
    public LinearLayout changeLt() {
        return changeLt;
    }

    @Override
    public TextView timeTv() {
        return timeTv;
    }

    /**
     * Removes the dialog from DialogManager before the framework dismissal.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }


    /**
     * 拦截所有按键
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true marks every key event as handled, so no key reaches the dialog's default
        // handling.
        return true;
    }


}
