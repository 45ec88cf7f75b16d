/*
 * Runs the first step of password recovery. The next button checks the typed phone number and asks
 * the server, through HttpManager.exist, whether an account uses it. onSuccess moves on to the
 * next-step dialog only when status is 1 and the "is_exsists" flag is 1. The back button and the
 * back key both reopen the login dialog and close this one.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.ForgetPwdDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BeanUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.ForgetPwdView;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class ForgetPwdPresenter implements RequestCallback,DialogInterface.OnKeyListener{

    private Context mContext;
    private ForgetPwdView forgetPwdView;
    private ForgetPwdDialog dialog;

    public ForgetPwdPresenter(Context cxt,ForgetPwdView view,ForgetPwdDialog pwdDialog){
        mContext=cxt;
        forgetPwdView=view;
        dialog=pwdDialog;
    }
    public void initView(){
        // back
        RxView.clicks(backTv()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtl.showLoginDialog(mContext,"Login");
                dismiss();
            }
        });

        // next
        RxView.clicks(nextTv()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // The emptiness check runs on the raw text and the trim comes after it. So input
                // made only of spaces passes the first check, then becomes empty and is left to
                // BeanUtl.checkIsMobile to reject.
                String mobile = phoneEdit().getText().toString();
                if(TextUtils.isEmpty(mobile)){
                    ToastUtls.getInstance().showToast(mContext,"请输入手机号码");
                    return;
                }
                mobile=mobile.trim();
                if(!BeanUtl.checkIsMobile(mobile)){
                    ToastUtls.getInstance().showToast(mContext,"请输入正确的手机号码");
                    return;
                }
                // The request code 1 is not checked in onSuccess, because this presenter makes
                // only this one request.
                HttpManager.exist(1,mContext,ForgetPwdPresenter.this,BTSDKConstants.appId,mobile,BTSDKConstants.appKey);

            }
        });
        dialog.getDialog().setOnKeyListener(this);
        phoneEdit().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }



    private EditText phoneEdit(){
        return forgetPwdView.phoneEdit();
    }
    private TextView backTv(){
        return forgetPwdView.backTv();
    }
    private TextView nextTv(){
        return forgetPwdView.nextTv();
    }
    private void dismiss(){
        if(dialog!=null&&!dialog.isHidden()){
            dialog.dismiss();
        }
    }


    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if(1==resultItem.getIntValue("status"))
        {
            // Any "is_exsists" value other than 1, including a missing one, is treated as an
            // unknown number, and the dialog stays open.
            if(1!=resultItem.getIntValue("is_exsists")){
                ToastUtls.getInstance().showToast(mContext,"手机号不存在");
                return;
            }
            // The number is read again from the field, not from the value sent. If it is edited
            // while the request is pending, the next step gets the edited text.
            DialogUtl.showForgetPwdNextDialog(mContext, phoneEdit().getText().toString().trim());
            dismiss();
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
        // Acts only on the key release of a back press that is not repeating. Returning false
        // leaves the event to the dialog's default handling as well.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            DialogUtl.showLoginDialog(mContext,"Login");
            dismiss();
        }
        return false;
    }
}
