/*
 * Shows account, server and props text, a quantity field, a list, a button and a close icon, all
 * driven by GMDialogPresenter through the GMView getters. The layout is picked by the current
 * orientation, and onStart sizes the window to a 2:3 or 3:2 box. Unlike the sibling dialogs,
 * registration with DialogManager happens inside init. prop_id and prop_name must be set before
 * onCreateView, since initView passes them into the presenter's constructor.
 */
package com.sy.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sy.sdk.presenter.GMDialogPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.utls.ScreenUtl;
import com.sy.sdk.view.GMView;

@SuppressLint("NewApi")
public class GMDialog extends DialogFragment implements GMView {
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
    private GMDialogPresenter presenter;
    /**
     * 界面上显示的控件
     */
    private EditText numET;
    private TextView serverTv;
    private TextView accountTV;
    private TextView propsTv;
    private ListView listView;
    private Button button;
    private ImageView imageView;
    private String prop_id;
    private String prop_name;
    /**
     * Starts as null and is set once in onCreateView to the portrait or landscape layout.
     */
    private View view = null;

    public GMDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取上下文和资源管理类的实例
        init(getActivity());
        // 获取当前弹窗的视图
        if (ScreenUtl.isScreenOrientationPortrait(mContext)) {
            // 竖屏
            view = resource.getLayoutView("dialog_gm_v");
        } else {
            // 横屏
            view = resource.getLayoutView("dialog_gm");
        }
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

    /**
     * 初始化弹窗界面控件
     *
     * @param view
     */
    private void initView(View view) {
        // 获取弹窗界面上的控件
        accountTV = resource.getWidgetView(view, "id_gm_account");
        numET = resource.getWidgetView(view, "id_gm_num");
        serverTv = resource.getWidgetView(view, "id_gm_server");
        listView = resource.getWidgetView(view, "id_gm_listview");
        propsTv = resource.getWidgetView(view, "id_gm_props");
        button = resource.getWidgetView(view, "id_gm_button");
        imageView = resource.getWidgetView(view, "id_gm_close");
        // presenter
        presenter = new GMDialogPresenter(mContext, this, this, prop_id, prop_name);
        // 初始化控件表示
        presenter.init();
    }


    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    public void setProp_name(String prop_name) {
        this.prop_name = prop_name;
    }

    @Override
    public void onStart() {
        // Both branches overwrite these, so the zeros are never used.
        int width = 0;
        int height = 0;
        if (ScreenUtl.isScreenOrientationPortrait(mContext)) {
            // 竖屏
            width = ScreenUtl.getInstance(mContext).getScreenWidth() - ScreenUtl.getInstance(mContext).dip2px(30);
            // In portrait the size is derived from the width. If the screen is 1080 px wide and
            // dip2px(30) returns 90, width is 990 and height is 990 / 2 * 3 = 1485. Integer
            // division drops a pixel for odd widths: 991 also gives 1485.
            height = width / 2 * 3;
        } else {
            // In landscape the size is derived from the height, after subtracting the margin and
            // status bar. With a 1080 px screen, 90 px margin and 72 px bar, height is 918 and
            // width is 918 / 2 * 3 = 1377.
            height = ScreenUtl.getInstance(mContext).getScreenHeight() - ScreenUtl.getInstance(mContext).dip2px(30) - ScreenUtl.getInstance(mContext).getStatusBarHeight();
            width = height / 2 * 3;
        }
        // 设置弹窗的大小和背景
        getDialog().getWindow().setLayout(width, height);
        super.onStart();
    }

    /**
     * 初始化上下文和资源管理类的对象
     *
     * @param context
     */
    private void init(Context context) {
        // 将能取消的弹窗实例加入队列
        DialogManager.getInstance().addDialog(this);
        // init runs first in onCreateView, so the dialog is registered before any view is
        // inflated.
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }


    @Override
    public EditText numET() {
        return numET;
    }

    @Override
    public ListView listView() {
        return listView;
    }

    @Override
    public TextView accountTV() {
        return accountTV;
    }

    @Override
    public TextView serverTv() {
        return serverTv;
    }

    @Override
    public TextView propsTv() {
        return propsTv;
    }

    @Override
    public Button button() {
        return button;
    }

    @Override
    public ImageView imageView() {
        return imageView;
    }


    /**
     * Removes the dialog from DialogManager before the framework dismissal.
     */
    @Override
    public void dismiss() {
        // 将弹窗实例从能取消的弹窗实例中移除
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
