/*
 * Shows a result screen with account, password, screenshot, run-game, back and register text
 * views, in a dialog fragment that outside touches cannot close. onCreateView loads the layout by
 * name and styles the window; init registers the dialog with DialogManager. initView looks up the
 * six text views and then builds an OnePlayResultPresenter that gets this fragment and the root
 * view. dismiss unregisters the dialog before closing.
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
import android.widget.TextView;

import com.sy.sdk.presenter.OnePlayResultPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.OnePlayResultView;

@TargetApi(11)
public class OnePlayResultDialog extends DialogFragment implements OnePlayResultView {

    private Context mContext;
    private ReflectResource resource;
    private OnePlayResultPresenter presenter;

    /**
     * All six are assigned in initView before the presenter is created.
     */
    private TextView
            accountTv,  // 帐号
            pwdTv,      // 密码
            cutTv,      // 截图
            runTv,      // 运行游戏
            backTv,     // 返回游戏
            registerTv; // 快速注册

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();
        init(mContext);
        //获取布局资源
        View view = resource.getLayoutView("dialog_one_play_result");

        // Window features are requested before the view is returned, since requestWindowFeature
        // fails once content is set.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("border_radius_gray"));

        // Only outside touches are ignored here; setCancelable is left at its default, so back
        // still cancels.
        getDialog().setCanceledOnTouchOutside(false);

        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化数据
    private void init(Context context) {
        // Registration happens inside init here, still before the layout is loaded.
        DialogManager.getInstance().addDialog(this);
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    private void initView(View view) {

        //初始化UI元素控件
        accountTv = resource.getWidgetView(view, "id_one_play_account");
        pwdTv = resource.getWidgetView(view, "id_one_play_pwd");
        cutTv = resource.getWidgetView(view, "id_one_play_cut");
        runTv = resource.getWidgetView(view, "id_one_play_run");
        backTv = resource.getWidgetView(view, "id_one_play_back");
        registerTv = resource.getWidgetView(view, "id_one_play_register");

        // Receives the fragment both as its owner and as the OnePlayResultView, plus the inflated
        // root view.
        presenter = new OnePlayResultPresenter(mContext, this, this, view);
        presenter.initView();
    }

    @Override
    public TextView accountTv() {
        return accountTv;
    }

    @Override
    public TextView pwdTv() {
        return pwdTv;
    }

    @Override
    public TextView cutTv() {
        return cutTv;
    }

    @Override
    public TextView runTv() {
        return runTv;
    }

    @Override
    public TextView backTv() {
        return backTv;
    }

    /**
     * Pairs with the addDialog call in init.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }

    @Override
    public TextView registerTv() {
        return registerTv;
    }
}
