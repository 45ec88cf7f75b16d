/*
 * Shows an AlertDialog for entering a new password twice and submitting it. The logic lives in a
 * SubmitPwdPresenter, which reads the widgets through the SubmitPwdView getters. Construction
 * registers the dialog with DialogManager and dismiss unregisters it. show builds the content, so
 * token and uid must be set before show is called.
 */
package com.sy.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sy.sdk.presenter.SubmitPwdPresenter;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.manager.DialogManager;
import com.sy.sdk.view.SubmitPwdView;

public class SubmitPwdDialog extends AlertDialog implements SubmitPwdView {

    private EditText firstPwdEt;
    private EditText againPwdEt;
    private TextView submitTv;
    private TextView backTv;
    private Context mContext;
    private ReflectResource resource;
    private String token;
    private String uid;
    private SubmitPwdPresenter presenter;

    public SubmitPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public SubmitPwdDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // Registration happens in the constructor, not in show, so the dialog counts as registered
        // from construction until dismiss.
        DialogManager.getInstance().addDialog(this);
        mContext = context;
        resource = ReflectResource.getInstance(context);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void show() {
        // super.show runs the dialog's onCreate, where AlertDialog installs its own layout, so
        // setting the content view afterwards replaces it.
        super.show();
        View view = resource.getLayoutView("dialog_submit_pwd");
        setContentView(view);
        setCanceledOnTouchOutside(false);
        // AlertDialog sets this flag when its original content has no text input. Clearing it lets
        // the password fields raise the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initView(view);
    }

    private void initView(View view){
        firstPwdEt = resource.getWidgetView(view, "id_submit_pwd_pwd_once");
        againPwdEt = resource.getWidgetView(view, "id_submit_pwd_pwd_again");
        submitTv = resource.getWidgetView(view, "id_submit_pwd");
        backTv = resource.getWidgetView(view, "id_submit_pwd_think_of");
        // A fresh presenter is built on each show and reads token and uid at that moment.
        presenter = new SubmitPwdPresenter(mContext, this, this, token, uid);
        presenter.initView();
    }

    @Override
    public EditText firstPwdEt() {
        return firstPwdEt;
    }

    @Override
    public EditText againPwdEt() {
        return againPwdEt;
    }

    @Override
    public TextView submitTv() {
        return submitTv;
    }

    @Override
    public TextView backTv() {
        return backTv;
    }
    @Override
    public void dismiss() {
        DialogManager.getInstance().removeDialog(this);
        super.dismiss();
    }
}
