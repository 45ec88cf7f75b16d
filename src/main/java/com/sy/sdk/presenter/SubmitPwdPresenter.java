/*
 * Handles the final step of a password reset. The user types a new password twice, it is checked
 * locally, and then it is sent with the token and uid given to the constructor. On success the new
 * password is written to preferences, and on a background thread to the saved account record. The
 * flow then returns to the login dialog. initView must run once after construction; the server
 * reply arrives through onSuccess or onError.
 */
package com.sy.sdk.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.SubmitPwdDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.SubmitPwdView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @description:提交密码
 */
public class SubmitPwdPresenter implements RequestCallback {
    private SubmitPwdView pwdView;
    private SubmitPwdDialog dialog;
    private Context mContext;
    /**
     * token and uid come from the constructor and are only passed through to resetPassword; newPwd
     * is set just before the request so that onSuccess stores the same value that was sent.
     */
    private String token, uid, newPwd;
    private BtWanSharedPreferencesUtl preferencesUtl;

    public SubmitPwdPresenter(Context context, SubmitPwdView pwdView, SubmitPwdDialog dialog,String token,String uid){
        this.dialog = dialog;
        mContext = context;
        this.pwdView = pwdView;
        this.token = token;
        preferencesUtl = BtWanSharedPreferencesUtl.getInstance();
        this.uid = uid;
    }

    public void initView(){
        // 返回
        RxView.clicks(backTv()).throttleFirst(100L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid){
                        DialogUtl.showLoginDialog(mContext, "Login");
                        dismiss();
                    }
                });
        RxView.clicks(submitTv()).throttleFirst(100L, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid){
                String first = firstPwdEt().getText().toString();
                String again = againPwdEt().getText().toString();
                // Checks run in order and stop at the first failure, each with its own toast:
                // empty, length outside 6 to 16 inclusive, empty repeat, mismatch. For example
                // "abc12" (5 characters) fails the length check even if the repeat matches, while
                // "abc123" passes it.
                if (TextUtils.isEmpty(first)) {
                    ToastUtls.getInstance().showToast(mContext, "请输入密码");
                } else if (6 > first.length() || 16 < first.length()) {
                    ToastUtls.getInstance().showToast(mContext, "请设置6~16位的密码");
                } else if (TextUtils.isEmpty(again)) {
                    ToastUtls.getInstance().showToast(mContext, "请再次输入密码");
                } else if (!first.equals(again)) {
                    ToastUtls.getInstance().showToast(mContext, "两次输入的密码不一样,请重新输入");
                } else {
                    SubmitPwdPresenter.this.newPwd = first;
                    HttpManager.resetPassword(1, mContext, SubmitPwdPresenter.this, BTSDKConstants.appId, token, uid, newPwd, BTSDKConstants.appKey);
                }
            }
        });
        // 第一次输入密码框
        firstPwdEt().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The first field's keyboard action key moves on to the repeat field, and the second
        // field's key finishes input.
        againPwdEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    private EditText firstPwdEt(){
        return pwdView.firstPwdEt();
    }
    private EditText againPwdEt(){
        return pwdView.againPwdEt();
    }
    private TextView submitTv(){
        return pwdView.submitTv();
    }
    private TextView backTv(){
        return pwdView.backTv();
    }

    private void dismiss(){
        // Unlike the other presenters, this one tests isShowing and keeps the dialog reference
        // after dismissing.
        if(null != dialog && dialog.isShowing()){
            dialog.dismiss();
        }
    }
    @Override
    public void onSuccess(int requestCode, ResultItem result){
        int status = result.getIntValue("status");
        if(1 == status){
            ToastUtls.getInstance().showToast(mContext, "密码重置成功!");
            preferencesUtl.setPwd(newPwd);
            // The account record is built and saved off the main thread. It reads userName, phone
            // and uid from preferences and pwd from newPwd, and the login dialog opens without
            // waiting for it.
            new Thread(){
                @Override
                public void run(){
                    // 保存用户数据到本地
                    JSONObject saveJsO = new JSONObject();
                    try{
                        saveJsO.put("userName", preferencesUtl.getUserName());
                        saveJsO.put("pwd", newPwd);
                        saveJsO.put("phone", preferencesUtl.getPhone());
                        saveJsO.put("uid", preferencesUtl.getUserId());
                        FileUtl.saveAccount(mContext, saveJsO.toString());
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }.start();
            preferencesUtl.setLoginStyle(0);

            DialogUtl.showLoginDialog(mContext, "Login");
            dismiss();
        }else{
            // Any status other than 1 shows the server's msg and leaves this dialog open, so the
            // user can submit again.
            ToastUtls.getInstance().showToast(mContext, result.getString("msg"));
        }
    }

    @Override
    public void onError(int requestCode, String error){
        ToastUtls.getInstance().showToast(mContext, error);
    }

}
