/*
 * Lets the user change the note shown for one account picked on the account-switching screen. The
 * caller sets the chosen account, tag, mobile, password, token and account list through the
 * setters. onCreateView registers the dialog with DialogManager, styles the window and wires two
 * throttled click handlers. Confirm checks the text and sends it through HttpManager with a
 * ResultClass callback. Both the close button and a successful reply reopen the account selection
 * dialog with the stored values and then dismiss this one, which also removes it from
 * DialogManager.
 */
package com.sy.sdk.ui.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.AccountModel;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 账号管理页面修改备注的弹窗
 */
public class EditNoteDialog extends DialogFragment {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 应用资源访问工具类
     */
    private ReflectResource resource;
    /**
     * 获取界面控件
     */
    private ImageView imageView;
    private EditText editText;
    private TextView confirmTv;
    /**
     * 应用标签
     */
    private String tag;
    /**
     * 用户选择的账号对象
     */
    private AccountModel currentModel;
    /**
     * Holds the last text accepted by the confirm button. ResultClass copies it into currentModel
     * when the server reports success, so it must hold the value that was sent.
     */
    private String note;
    /**
     * Mobile, password, token and models are read only when they are passed unchanged back to
     * showSelectAccountDialog as this dialog closes.
     */
    private String mobile;
    private String password;
    private String token;
    private ArrayList<AccountModel> models;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can re-create it;
     * values come in through the setters instead.
     */
    public EditNoteDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取上下文和资源管理类的实例
        init(getActivity());
        // 将能取消的弹窗实例加入队列
        DialogManager.getInstance().addDialog(this);
        // 获取当前弹窗的视图
        View view = resource.getLayoutView("dialog_edit_note");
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
     * 初始化上下文对象和资源管理类的对象
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(mContext);
    }

    public void setCurrentModel(AccountModel currentModel) {
        this.currentModel = currentModel;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setModels(ArrayList<AccountModel> models) {
        this.models = models;
    }

    /**
     * 初始化弹窗界面控件的监听
     *
     * @param view
     */
    private void initView(View view) {
        // 获取布局界面上的显示控件
        imageView = resource.getWidgetView(view, "id_edit_note_close");
        confirmTv = resource.getWidgetView(view, "id_edit_note_confirm");
        editText = resource.getWidgetView(view, "id_edit_note_edit");
        // throttleFirst passes only the first click in each 100 ms window, so a fast double tap
        // sends one request.
        RxView.clicks(confirmTv).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                note = editText.getText().toString();
                // Accepts 1 to 6 characters as counted by String.length. For example, "abc" is
                // sent with the selected account's user name, while an empty field or "abcdefg" (7
                // characters) only shows the hint toast.
                if (!TextUtils.isEmpty(note) && note.length() <= 6) {
                    // 根据位置获取修改账号备注的数据
                    HttpManager.editBindUserNick(0, getActivity(), new ResultClass(), currentModel.getUserName(), note);
                } else {
                    ToastUtls.getInstance().showToast(mContext, "请输入不多于6个字的备注");
                }
            }
        });
        //返回切换账号界面
        RxView.clicks(imageView).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Closing this way discards the typed text and leaves currentModel unchanged.
                DialogUtl.showSelectAccountDialog(getActivity(), tag, mobile, password, token, models);
                dismiss();
            }
        });
    }

    /**
     * Callback for the note edit request. The toast always shows the server message, but only
     * status 1 changes local state and returns to the selection screen.
     */
    private class ResultClass implements RequestCallback {
        @Override
        public void onSuccess(int what, ResultItem resultItem) {
            ToastUtls.getInstance().showToast(getActivity(), resultItem.getString("msg"));
            // 若修改成功，则需要修改完备注之后返回切换账号的界面
            if (1 == resultItem.getIntValue("status")) {
                // Updates the AccountModel object in place, so any list holding the same instance
                // sees the new nickname without another request.
                currentModel.setNickName(note);
                DialogUtl.showSelectAccountDialog(getActivity(), tag, mobile, password, token, models);
                dismiss();
            }
        }

        @Override
        public void onError(int what, String error) {
            // On failure the dialog stays open with the typed text, so the user can confirm again.
            ToastUtls.getInstance().showToast(getActivity(), error);
        }
    }

    /**
     * Removes the dialog from DialogManager before the framework dismissal; the close handler and
     * the success path both go through here.
     */
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
