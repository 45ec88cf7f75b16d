/*
 * Shows a phone-number field with back and next buttons, leaving their behavior to
 * ForgetPwdPresenter. onCreateView registers with DialogManager, styles the window and calls
 * initView. initView looks up the three views before building the presenter and calling its
 * initView, so the presenter can read them through the ForgetPwdView getters.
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
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.presenter.ForgetPwdPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.ForgetPwdView;

@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class ForgetPwdDialog extends DialogFragment implements ForgetPwdView {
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
    private ForgetPwdPresenter presenter;
    /**
     * 界面上显示的控件
     */
    private EditText editText;
    private TextView backTv;
    private TextView nextTv;


    /**
     * A no-argument constructor is required so the framework can re-create the fragment.
     */
    public ForgetPwdDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取上下文和资源管理类的实例
        init(getActivity());
        // 将能取消的弹窗实例加入队列
        DialogManager.getInstance().addDialog(this);
        // 获取当前弹窗的视图
        View view = resource.getLayoutView("dialog_find_pwd");
        // 设置点击空白不能取消
        getDialog().setCanceledOnTouchOutside(false);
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
     * @param view
     */
    private void initView(View view) {
        editText = resource.getWidgetView(view, "id_find_pwd_phone");
        backTv = resource.getWidgetView(view, "id_find_pwd_think_of");
        nextTv = resource.getWidgetView(view, "id_find_pwd_next");
        // new customized presenter to show the dialog
        presenter = new ForgetPwdPresenter(mContext, this, this);
        // 初始化弹窗界面灯控件的监听
        presenter.initView();
    }

    /**
     * These getters return null until initView has run.
     */
    @Override
    public EditText phoneEdit() {
        return editText;
    }

    @Override
    public TextView backTv() {
        return backTv;
    }

    @Override
    public TextView nextTv() {
        return nextTv;
    }

    /**
     * Removes the dialog from DialogManager before the framework dismissal.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
