/*
 * Runs the change-password dialog. initView wires the close icon, the confirm button and the back
 * key. A confirm click checks the three password fields locally and, if they pass, sends oldPwd
 * and newPwd with the stored user id to HttpManager.passwordChange, with this presenter as the
 * callback. When onSuccess reports status 1, the new password is stored in shared preferences and
 * written to the saved account on a background thread, and the settings dialog takes this dialog's
 * place.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.ChangePwdDialog;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.BtWanSharedPreferencesUtl;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.FileUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.ChangePwdView;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class ChangePwdPresenter extends BasePrsenter implements DialogInterface.OnKeyListener,RequestCallback {

    private ChangePwdView pwdView;
    private ChangePwdDialog dialog;
    private Context mContext;
    private BtWanSharedPreferencesUtl sharedPreferencesUtl;
    /**
     * Set from the inputs on each confirm click. onSuccess reads newPwd again, so it stores the
     * value that went out with the latest request.
     */
    private String oldPwd;
    private String newPwd;

    /**
     * Only stores its collaborators. No listener is attached until initView runs, so initView must
     * be called once the view's widgets exist.
     */
    public ChangePwdPresenter(ChangePwdView pwdView,ChangePwdDialog dialog,Context mContext){
        this.dialog= dialog;
        this.mContext=mContext;
        this.pwdView=pwdView;
        sharedPreferencesUtl = BtWanSharedPreferencesUtl.getInstance();
    }

    public void initView(){
        // throttleFirst passes the first click and drops any further clicks in the next 100 ms, so
        // a double tap opens the settings dialog only once.
        RxView.clicks(imageView()).throttleFirst(100,TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                DialogUtl.showSettingDialog(mContext);
                dismiss();
            }
        });
        RxView.clicks(confirmTv()).throttleFirst(100,TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Every space is removed, not only the ones at the ends. For example, " ab c123 "
                // becomes "abc123", which has 6 characters and passes the length check below.
                oldPwd = oldPwdEt().getText().toString().replaceAll(" ","");
                newPwd = newPwdEt().getText().toString().replaceAll(" ","");
                final String newPwdAgain = againNewPwdEt().getText().toString().replaceAll(" ","");

                if(TextUtils.isEmpty(oldPwd)){
                    ToastUtls.getInstance().showToast(mContext,"请输入原密码");
                    return;
                }
                if(TextUtils.isEmpty(newPwd)){
                    ToastUtls.getInstance().showToast(mContext,"请输入新密码");
                    return;
                }
                // Accepts lengths 6 through 16 inclusive. A 5-character or 17-character password
                // stops here with a toast, and no request is sent.
                if(!(6<=newPwd.length())|!(16>=newPwd.length())){
                    ToastUtls.getInstance().showToast(mContext,"请设置6~16位的密码");
                    return;
                }
                if(TextUtils.isEmpty(newPwdAgain)){
                    ToastUtls.getInstance().showToast(mContext,"请再次输入新密码");
                    return;
                }
                if(!newPwdAgain.equals(newPwd)){
                    ToastUtls.getInstance().showToast(mContext,"两次输入的密码不一样,请重新输入");
                    return;
                }
                // This runs only after the two new entries are known to match, so it compares the
                // confirmed new password with the old one.
                if(newPwd.equals(oldPwd)){
                    ToastUtls.getInstance().showToast(mContext,"更改后的密码不能和原密码相同!");
                    return;
                }

                // The request code 1 comes back as `what`. onSuccess does not branch on it.
                HttpManager.passwordChange(1,mContext, ChangePwdPresenter.this, sharedPreferencesUtl.getUserId(), BTSDKConstants.appId, oldPwd, newPwd, BTSDKConstants.appKey);

            }
        });
        // Routes hardware keys on the dialog to onKey below.
        dialog.getDialog().setOnKeyListener(this);
        oldPwdEt().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPwdEt().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        againNewPwdEt().setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private ImageView imageView(){
        return pwdView.imageView();
    }
    private TextView confirmTv(){
        return pwdView.confirmTv();
    }
    private EditText oldPwdEt(){
        return  pwdView.oldPwdEt();
    }
    private EditText newPwdEt(){
        return  pwdView.newPwdEt();
    }
    private EditText againNewPwdEt(){
        return pwdView.againNewPwdEt();
    }


    private void dismiss(){
        if(dialog!=null&&!dialog.isHidden()){
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Reacts only to the key release of a back press that is not repeating, so holding the key
        // down does not reopen the settings dialog many times.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            DialogUtl.showSettingDialog(mContext);
            dismiss();
        }
        // Returning false leaves the event unconsumed, so the dialog's own back handling still
        // runs after the settings dialog is shown.
        return false;
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // Any status other than 1 counts as failure and shows the server's "msg" text.
        int status = resultItem.getIntValue("status");
        if(1==status){
            // Preferences are updated on the calling thread before the account file is written.
            // The background thread below then reads newPwd and the other stored fields when it
            // runs.
            sharedPreferencesUtl.setPwd(newPwd);
            new Thread(){
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("userName",sharedPreferencesUtl.getUserName());
                        obj.put("pwd",newPwd);
                        obj.put("phone",sharedPreferencesUtl.getPhone());
                        obj.put("uid",sharedPreferencesUtl.getUserId());
                        // The account is saved as one JSON object holding userName, pwd, phone and
                        // uid. A JSONException only prints a stack trace, and the save is skipped.
                        FileUtl.saveAccount(mContext, obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            ToastUtls.getInstance().showToast(mContext,"密码修改成功!");
            DialogUtl.showSettingDialog(mContext);
            dismiss();

        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }
}
